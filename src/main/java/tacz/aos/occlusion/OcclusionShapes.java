/*
 * Decides which block states block sight for occlusion and what shape they take. Every solid state
 * counts as one full unit cube in block-local coordinates, and any other state has no shape. boxes
 * relies on solid, which rules out textured plants along with air, liquids, fire, and the light,
 * structure void and barrier blocks.
 */
package tacz.aos.occlusion;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AzaleaBlock;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.HangingRootsBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WaterlilyBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class OcclusionShapes {
    /**
     * This one immutable list is returned for every solid state, so callers must not try to change
     * it.
     */
    private static final List<AABB> FULL_BLOCK = List.of(new AABB(0, 0, 0, 1, 1, 1));

    private OcclusionShapes() {
    }

    public static List<AABB> boxes(BlockState state, BlockGetter level, BlockPos position) {
        return solid(state) ? FULL_BLOCK : List.of();
    }

    public static boolean solid(BlockState state) {
        Block block = state.getBlock();
        return !state.isAir()
                && !textured(state)
                && !(block instanceof LiquidBlock)
                && !(block instanceof BaseFireBlock)
                && block != Blocks.LIGHT
                && block != Blocks.STRUCTURE_VOID
                && block != Blocks.BARRIER;
    }

    /**
     * Plant types matched here count as see-through in solid, so they never occlude. The exclusion
     * test is applied first and overrides any plant type those blocks also match.
     */
    public static boolean textured(BlockState state) {
        Block block = state.getBlock();
        // Leaves, lily pads and azaleas are never treated as textured plants
        return !(block instanceof LeavesBlock
                || state.is(BlockTags.LEAVES)
                || block instanceof WaterlilyBlock
                || block instanceof AzaleaBlock)
                && (block instanceof BushBlock
                || block instanceof GrowingPlantBlock
                || block instanceof VineBlock
                || block instanceof MultifaceBlock
                || block instanceof SugarCaneBlock
                || block instanceof HangingRootsBlock);
    }
}
