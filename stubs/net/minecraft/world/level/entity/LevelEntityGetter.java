// Stand-in for Minecraft: net.minecraft.world.level.entity.LevelEntityGetter, members the mod calls only.
package net.minecraft.world.level.entity;

import java.util.UUID;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.phys.AABB;

public interface LevelEntityGetter<T> {
    T get(UUID uuid);

    Iterable<T> getAll();

    <U extends T> void get(EntityTypeTest<T, U> test, AABB bounds, AbortableIterationConsumer<U> consumer);
}
