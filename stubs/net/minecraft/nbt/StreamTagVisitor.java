// Stand-in for Minecraft: net.minecraft.nbt.StreamTagVisitor; the stand-in hands over the whole root tag instead of streaming it.
package net.minecraft.nbt;

public interface StreamTagVisitor {
    void visitRoot(Tag root);
}
