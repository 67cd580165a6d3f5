// Stand-in for Minecraft: net.minecraft.nbt.CompoundTag, members the mod calls only.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    public static final TagType<CompoundTag> TYPE = new TagType<>(10, (in, acc) -> {
        acc.accountBytes(48);
        CompoundTag tag = new CompoundTag();
        // Nesting depth is not limited here; Minecraft's reader stops compounds nested past a
        // fixed depth through the accounter.
        for (byte id; (id = in.readByte()) != 0; ) {
            String key = in.readUTF();
            acc.accountBytes(28L + 2L * key.length() + 36);
            tag.put(key, NbtIo.typeOf(id).load(in, acc));
        }
        return tag;
    });
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return 10; }
    public TagType<CompoundTag> getType() { return TYPE; }

    public Tag put(String key, Tag value) { return tags.put(key, value); }
    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }
    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }

    public Tag get(String key) { return tags.get(key); }

    /**
     * Type 99 matches nothing in this stub; Minecraft treats 99 as any numeric tag type.
     */
    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == type;
    }

    public int getInt(String key) {
        return tags.get(key) instanceof IntTag t ? t.getAsInt() : 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag t ? t.getAsString() : "";
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    public int sizeInBytes() {
        int size = 48;
        for (Map.Entry<String, Tag> e : tags.entrySet()) size += 28 + 2 * e.getKey().length() + 36 + e.getValue().sizeInBytes();
        return size;
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() { return tags.toString(); }
}
