// Stand-in for Minecraft: net.minecraft.nbt.StringTag, members the mod calls only.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String getAsString) implements Tag {
    public static final TagType<StringTag> TYPE = new TagType<>(8, (in, acc) -> {
        String s = in.readUTF();
        acc.accountBytes(36L + 2L * s.length());
        return new StringTag(s);
    });

    public static StringTag valueOf(String value) { return new StringTag(value); }

    public byte getId() { return 8; }
    public TagType<StringTag> getType() { return TYPE; }
    public StringTag copy() { return this; }
    public int sizeInBytes() { return 36 + 2 * getAsString.length(); }
    public void write(DataOutput out) throws IOException { out.writeUTF(getAsString); }
}
