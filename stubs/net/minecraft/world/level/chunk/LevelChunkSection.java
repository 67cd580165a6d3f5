// Stand-in for Minecraft: net.minecraft.world.level.chunk.LevelChunkSection: 16x16x16 block states, index y<<8|z<<4|x.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    /**
     * Counts only non-air states; the game's section also counts ticking blocks and fluids.
     */
    private int nonAir;

    public LevelChunkSection() {
        Arrays.fill(states, Blocks.AIR.defaultBlockState());
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[y << 8 | z << 4 | x];
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = y << 8 | z << 4 | x;
        BlockState old = states[i];
        states[i] = state;
        nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
        return old;
    }

    public boolean hasOnlyAir() { return nonAir == 0; }
}
