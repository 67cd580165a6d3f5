// Stand-in for Minecraft: net.minecraft.nbt.NbtIo, the network form of a tag: type id then payload.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NbtIo {
    /**
     * This loads only ids 3, 8 and 10; Minecraft reads every standard tag type.
     */
    static TagType<?> typeOf(byte id) throws IOException {
        return switch (id) {
            case 3 -> IntTag.TYPE;
            case 8 -> StringTag.TYPE;
            case 10 -> CompoundTag.TYPE;
            default -> throw new IOException("Unsupported NBT tag type " + id);
        };
    }

    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        tag.write(out);
    }

    public static Tag readAnyTag(DataInput in, NbtAccounter accounter) throws IOException {
        return typeOf(in.readByte()).load(in, accounter);
    }
}
