// Stand-in for Minecraft: net.minecraft.world.level.block.Blocks, members the mod calls only.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().noCollission().replaceable()));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1.0F, 3600000.0F).noOcclusion()));
    public static final Block LIGHT = register("light", new Block(Properties.of().strength(-1.0F, 3600000.8F).noCollission().replaceable()));
    public static final Block STRUCTURE_VOID = register("structure_void", new Block(Properties.of().noCollission().replaceable()));

    /**
     * Water gets no strength here, so its destroy time and resistance are 0, unlike Minecraft's
     * 100.
     */
    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
    }
}
