/*
 * Defines a block that stands two cells tall, with a state property saying which half each cell
 * is. Placement returns the lower half only if the cell above is free and below build height, and
 * setPlacedBy then writes the upper half. Each half watches its partner in updateShape and turns
 * to air once the partner is gone. In creative, breaking the upper half clears the lower one
 * silently. Every placement and removal clears RangefinderAccess's cached answers.
 */
package tacz.aos.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A two-block-tall rangefinder: the LOWER half is the base, the UPPER half stands directly above
 * it. Only the lower half drops the item (see its loot table).
 */
public class RangefinderBlock extends Block {
    /**
     * LOWER is the default, so a freshly placed cell is the base; only setPlacedBy and test setup
     * write UPPER.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    /**
     * Units are sixteenths of a block: the lower half is an 8 by 8 column of full height, and the
     * upper half is a 10 by 10 by 10 cube starting at its floor.
     */
    private static final VoxelShape LOWER_SHAPE = Block.box(4.0D, 0.0D, 4.0D, 12.0D, 16.0D, 12.0D);
    private static final VoxelShape UPPER_SHAPE = Block.box(3.0D, 0.0D, 3.0D, 13.0D, 10.0D, 13.0D);

    public RangefinderBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // HALF must be registered here, or setValue and getValue on it throw for this block.
        builder.add(HALF);
    }

    /**
     * The shape depends on the state alone, so StaticCollisionShapes can read it exactly.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? LOWER_SHAPE : UPPER_SHAPE;
    }

    /**
     * Placing needs room for the upper half, inside build height.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // With a build limit of 320, a click at y 318 passes (318 < 319) and y 319 fails, because
        // the upper half would land at 320. A null result cancels the placement.
        return pos.getY() < level.getMaxBuildHeight() - 1 && level.getBlockState(pos.above()).canBeReplaced(context)
                ? defaultBlockState() : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // This relies on getStateForPlacement having checked the cell above. UPDATE_ALL notifies
        // neighbours and clients, so the lower half sees a valid partner.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    /**
     * A half whose partner is gone turns to air, so breaking either half removes the other.
     */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.getValue(HALF);
        // The lower half checks only UP and the upper half only DOWN. The partner counts only if
        // it is this block with the opposite half. For example, when the upper half breaks, the
        // lower half gets an UP update with air and becomes air too.
        if (direction == (half == DoubleBlockHalf.LOWER ? Direction.UP : Direction.DOWN)
                && !(neighbor.is(this) && neighbor.getValue(HALF) != half)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighbor, level, pos, neighborPos);
    }

    /**
     * In creative, breaking the upper half removes the lower one without a drop.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // This runs on the server only, and only for a creative player breaking the upper half.
        // Other cases leave the lower half to updateShape.
        if (!level.isClientSide() && player.isCreative() && state.getValue(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos below = pos.below();
            BlockState lower = level.getBlockState(below);
            if (lower.is(this) && lower.getValue(HALF) == DoubleBlockHalf.LOWER) {
                // Setting the lower half straight to air with UPDATE_SUPPRESS_DROPS stops it
                // dropping the item as it is cleared.
                level.setBlock(below, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
        // The upper half's own break handling still runs through super.
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // This fires for both halves and for any placement, not only a player's, so a cached
        // "nearby" answer is dropped as soon as a rangefinder appears.
        RangefinderAccess.invalidate();
        super.onPlace(state, level, pos, oldState, movedByPiston);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Removal clears the cache too, so an answer cached earlier in the same tick cannot
        // outlive the block.
        RangefinderAccess.invalidate();
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
