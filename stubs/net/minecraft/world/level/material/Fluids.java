// Stand-in for Minecraft: net.minecraft.world.level.material.Fluids, members the mod calls only.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid EMPTY = new Fluid();
    public static final Fluid WATER = new Fluid();
}
