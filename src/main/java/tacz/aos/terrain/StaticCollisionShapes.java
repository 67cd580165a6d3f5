/*
 * Maps a block state to a CollisionCell by reading its collision shape at the origin with no
 * surrounding world, falling back to a conservative full cube whenever that shape may not match
 * the block in the world or does not fit a cell.
 */
package tacz.aos.terrain;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import tacz.aos.block.RangefinderBlock;

public final class StaticCollisionShapes {
	private StaticCollisionShapes() {}

	public static CollisionCell classify(BlockState state) {
		boolean water = state.getFluidState().is(FluidTags.WATER);
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		// Shapes of non-minecraft blocks other than RangefinderBlock, of dynamic-shape blocks and
		// of blocks with block entities are not read, since the empty-world lookup below could
		// differ from the real one.
		if((!id.getNamespace().equals("minecraft")&&!(state.getBlock() instanceof RangefinderBlock))||state.getBlock().hasDynamicShape()||state.hasBlockEntity()) return conservative(water);
		VoxelShape shape = state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
		return fromShape(shape,water);
	}

	public static CollisionCell fromShape(VoxelShape shape, boolean water) {
		if(shape.isEmpty()) return water ? CollisionCell.WATER : CollisionCell.AIR;
		List<AABB> boxes=shape.toAabbs();
		// More than 16 boxes would exceed the cell's limit.
		if(boxes.size()>16) return conservative(water);
		try {
			List<CollisionCell.Box> immutable=boxes.stream().map(box -> new CollisionCell.Box(box.minX,box.minY,box.minZ,box.maxX,box.maxY,box.maxZ)).toList();
			// A lone unit box becomes FULL, reusing the shared constant when dry.
			if(immutable.equals(List.of(CollisionCell.UNIT))) return water ? new CollisionCell(CollisionCell.Kind.FULL,immutable,true) : CollisionCell.FULL;
			return new CollisionCell(CollisionCell.Kind.BOXES,immutable,water);
		} catch(IllegalArgumentException unsupportedBounds) {
			return conservative(water);
		}
	}

	private static CollisionCell conservative(boolean water) { return water ? new CollisionCell(CollisionCell.Kind.CONSERVATIVE,List.of(CollisionCell.UNIT),true) : CollisionCell.CONSERVATIVE; }
}
