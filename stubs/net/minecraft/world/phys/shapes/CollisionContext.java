// Stand-in for Minecraft: net.minecraft.world.phys.shapes.CollisionContext, members the mod calls only.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() { };
    }
}
