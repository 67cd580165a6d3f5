// Stand-in for Minecraft: net.minecraft.world.level.chunk.ChunkAccess: sections of block states and the block entities of one chunk column.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heightAccessor) {
        chunkPos = pos;
        levelHeightAccessor = heightAccessor;
        sections = new LevelChunkSection[heightAccessor.getMaxSection() - heightAccessor.getMinSection()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return chunkPos; }

    public LevelChunkSection getSection(int index) { return sections[index]; }

    public int getHeight() { return levelHeightAccessor.getHeight(); }

    public int getMinBuildHeight() { return levelHeightAccessor.getMinBuildHeight(); }

    public BlockState getBlockState(BlockPos pos) {
        int i = getSectionIndex(pos.getY());
        return i < 0 || i >= sections.length ? Blocks.AIR.defaultBlockState()
                : sections[i].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** Stores the state and returns the previous one, or null if nothing changed. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean movedByPiston) {
        int i = getSectionIndex(pos.getY());
        if (i < 0 || i >= sections.length) return null;
        // Only stores the state and ignores movedByPiston; the game's LevelChunk also runs
        // onRemove and onPlace and updates heightmaps and block entities.
        BlockState old = sections[i].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        return old == state ? null : old;
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * Stores with no checks; the game's LevelChunk needs a block-entity state at that position,
     * gives the entity its level, and marks a replaced one removed.
     */
    public void setBlockEntity(BlockEntity blockEntity) { blockEntities.put(blockEntity.getBlockPos(), blockEntity); }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }
}
