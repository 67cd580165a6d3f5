// Stand-in for Minecraft: net.minecraft.nbt.TagType, members the mod calls only.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.IOException;

public final class TagType<T extends Tag> {
    private final int id;
    private final Reader<T> reader;

    TagType(int id, Reader<T> reader) {
        this.id = id;
        this.reader = reader;
    }

    public int id() { return id; }

    public T load(DataInput in, NbtAccounter accounter) throws IOException {
        return reader.load(in, accounter);
    }

    interface Reader<T> {
        T load(DataInput in, NbtAccounter accounter) throws IOException;
    }
}
