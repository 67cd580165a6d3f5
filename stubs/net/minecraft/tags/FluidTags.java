// Stand-in for Minecraft: net.minecraft.tags.FluidTags, members the mod calls only.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class FluidTags {
    private static final ResourceKey<Registry<Fluid>> FLUID = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "fluid"));
    public static final TagKey<Fluid> WATER = TagKey.create(FLUID, ResourceLocation.fromNamespaceAndPath("minecraft", "water"));

    static {
        // Membership is fixed here, not loaded from data packs.
        WATER.add(Fluids.WATER);
    }
}
