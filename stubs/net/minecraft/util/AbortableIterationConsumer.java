// Stand-in for Minecraft: net.minecraft.util.AbortableIterationConsumer, members the mod calls only.
package net.minecraft.util;

public interface AbortableIterationConsumer<T> {
}
