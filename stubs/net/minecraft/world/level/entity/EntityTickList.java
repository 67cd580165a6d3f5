// Stand-in for Minecraft: net.minecraft.world.level.entity.EntityTickList, members the mod calls only.
package net.minecraft.world.level.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.world.entity.Entity;

public class EntityTickList {
    private final Map<Integer, Entity> active = new LinkedHashMap<>();

    public void add(Entity entity) { active.put(entity.getId(), entity); }

    public void remove(Entity entity) { active.remove(entity.getId()); }

    public boolean contains(Entity entity) { return active.get(entity.getId()) == entity; }

    /**
     * Iterates a copy, so nested calls work; the game's list throws on a nested iteration.
     */
    public void forEach(Consumer<Entity> action) { new ArrayList<>(active.values()).forEach(action); }
}
