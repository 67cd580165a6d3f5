// Stand-in for Minecraft: net.minecraft.util.RandomSource, members the mod calls only.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Seeds straight from System.nanoTime(), while the game takes its seed from its unique-seed
     * generator.
     */
    static RandomSource create() {
        return create(System.nanoTime());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public void setSeed(long s) { random.setSeed(s); }
            public float nextFloat() { return random.nextFloat(); }
        };
    }

    void setSeed(long seed);

    float nextFloat();
}
