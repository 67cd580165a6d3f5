// Stand-in for Minecraft: net.minecraft.world.level.chunk.LevelChunk, members the mod calls only.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() { return level; }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    /**
     * Ignores creationType, so nothing is created; in the game IMMEDIATE creates a missing block
     * entity.
     */
    public BlockEntity getBlockEntity(BlockPos pos, EntityCreationType creationType) {
        return blockEntities.get(pos);
    }

    public enum EntityCreationType {
        IMMEDIATE, QUEUED, CHECK
    }
}
