// Stand-in for Minecraft: net.minecraft.util.AbortableIterationConsumer, members the mod calls only.
package net.minecraft.util;

@FunctionalInterface
public interface AbortableIterationConsumer<T> {
    Continuation accept(T value);

    enum Continuation {
        CONTINUE, ABORT;

        public boolean shouldAbort() {
            return this == ABORT;
        }
    }
}
