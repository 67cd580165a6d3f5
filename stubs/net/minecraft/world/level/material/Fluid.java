// Stand-in for Minecraft: net.minecraft.world.level.material.Fluid, members the mod calls only.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() { return defaultState; }
}
