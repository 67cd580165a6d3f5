// Stand-in for Minecraft: net.minecraft.world.level.entity.EntityTypeTest, members the mod calls only.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> clazz) {
        return value -> clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    T tryCast(B value);
}
