// Stand-in for Minecraft: net.minecraft.nbt.IntTag, members the mod calls only.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int getAsInt) implements Tag {
    public static final TagType<IntTag> TYPE = new TagType<>(3, (in, acc) -> {
        acc.accountBytes(12);
        return new IntTag(in.readInt());
    });

    /**
     * This always builds a new tag; Minecraft hands out cached instances for small values.
     */
    public static IntTag valueOf(int value) { return new IntTag(value); }

    public byte getId() { return 3; }
    public TagType<IntTag> getType() { return TYPE; }
    public IntTag copy() { return this; }
    public int sizeInBytes() { return 12; }
    public void write(DataOutput out) throws IOException { out.writeInt(getAsInt); }
}
