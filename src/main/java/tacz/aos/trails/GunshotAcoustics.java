/*
 * Converts a distance into a delay of at least one tick (343 blocks at 343 blocks per second is 20
 * ticks) and into a 0–1 volume that only falls beyond 128 blocks.
 */
package tacz.aos.trails;

public final class GunshotAcoustics {
    private GunshotAcoustics() {
    }

    public static int delayTicks(double distanceBlocks, double blocksPerSecond) {
        return Math.max(1, (int) Math.ceil(distanceBlocks * 20 / blocksPerSecond));
    }

    public static float volume(double distanceBlocks, double gain) {
        var falloff = Math.pow(128 / Math.max(128, distanceBlocks), .65);
        return (float) Math.clamp(gain * falloff * Math.exp(-distanceBlocks / 6_000), 0, 1);
    }
}
