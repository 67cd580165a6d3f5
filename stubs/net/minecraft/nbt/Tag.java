// Stand-in for Minecraft: net.minecraft.nbt.Tag, members the mod calls only.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    TagType<?> getType();

    Tag copy();

    int sizeInBytes();

    void write(DataOutput out) throws IOException;
}
