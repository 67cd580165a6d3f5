/*
 * Supplies SegmentTrace with the block collision cells of a server level, limited to a fixed list
 * of box regions and read only from loaded chunks. Cells outside every region read as air and
 * cells in unloaded chunks as null; block states are classified once into a palette, and
 * conservative ones are resolved from their shape at the position.
 */
package tacz.aos.ballistics;

import java.util.IdentityHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import tacz.aos.terrain.CollisionCell;
import tacz.aos.terrain.StaticCollisionShapes;

public final class TargetCollisionSource implements SegmentTrace.Source {
    private final ServerLevel level;
    private final List<AABB> regions;
    /**
     * Block view over loaded chunks only: an unloaded position reads as air with no block entity,
     * so shape lookups answer from what is already loaded.
     */
    private final BlockGetter loaded = new BlockGetter() {
        public BlockState getBlockState(BlockPos pos) {
            var chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
            return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
        }
        public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
        public BlockEntity getBlockEntity(BlockPos pos) {
            var chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
            return chunk == null ? null : chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.CHECK);
        }
        public int getHeight() { return level.getHeight(); }
        public int getMinBuildHeight() { return level.getMinBuildHeight(); }
    };
    /**
     * Keyed by state identity, filled lazily and never cleared for the life of the instance.
     */
    private final IdentityHashMap<BlockState, CollisionCell> palette = new IdentityHashMap<>();

    public TargetCollisionSource(ServerLevel level, List<AABB> regions) {
        this.level = level;
        this.regions = List.copyOf(regions);
    }

    public List<AABB> regions() { return regions; }
    public boolean contains(Vec3 p) { return contains(p.x, p.y, p.z); }

    private boolean contains(double x, double y, double z) {
        // Bounds are half-open, so a point on a max face is outside.
        for (AABB b : regions) if (x >= b.minX && x < b.maxX && y >= b.minY && y < b.maxY && z >= b.minZ && z < b.maxZ) return true;
        return false;
    }

    public boolean intersects(Vec3 a, Vec3 b) {
        // Each region is grown by one block, so segments starting or passing within a block of it
        // still count.
        return regions.stream().anyMatch(r -> r.inflate(1.0D).contains(a) || r.inflate(1.0D).clip(a, b).isPresent());
    }

    public SegmentTrace.Result trace(Vec3 a, Vec3 move) {
        // A segment nowhere near a region skips the grid walk and is reported clear.
        if (!intersects(a, a.add(move))) return new SegmentTrace.Result(SegmentTrace.End.CLEAR, 1.0D);
        return SegmentTrace.trace(this, a.x, a.y, a.z, move.x, move.y, move.z);
    }

    @Override
    public CollisionCell cell(int x, int y, int z) {
        // Inclusion is decided by the cell's centre point.
        if (!contains(x + 0.5D, y + 0.5D, z + 0.5D)) return CollisionCell.AIR;
        var chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
        if (chunk == null) return null;
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = chunk.getBlockState(pos);
        CollisionCell cached = palette.computeIfAbsent(state, StaticCollisionShapes::classify);
        if (cached.kind() != CollisionCell.Kind.CONSERVATIVE) return cached;
        // States without a cacheable shape are resolved at their position
        return StaticCollisionShapes.fromShape(state.getCollisionShape(loaded, pos), state.getFluidState().is(FluidTags.WATER));
    }
}
