/*
 * Tracks a unit aim direction across ticks and reports true once its smoothed turn rate has stayed
 * under threshold for stableTicks; a first call, a gap of more than two ticks or a time that does
 * not advance resets it.
 */
package tacz.aos.scoping;

public final class AimStability {
    private double x;
    private double y;
    private double z;
    private double degreesPerSecond;
    private long tick = Long.MIN_VALUE;
    private long slowSince;
    private boolean slow;

    public boolean update(double nx, double ny, double nz, long time, double threshold, int stableTicks) {
        if (tick == Long.MIN_VALUE || time - tick > 2 || time <= tick) {
            x = nx;
            y = ny;
            z = nz;
            slowSince = time;
            tick = time;
            degreesPerSecond = 0;
            slow = false;
            return false;
        }
        double dot = Math.clamp(x * nx + y * ny + z * nz, -1, 1);
        // Turning 1 degree in one tick is 20 degrees per second, which smooths from 0 to 13. Once
        // slow, the limit rises by a quarter.
        double instant = Math.toDegrees(Math.acos(dot)) * 20 / (time - tick);
        degreesPerSecond = instant * 0.65 + degreesPerSecond * 0.35;
        boolean nextSlow = degreesPerSecond <= threshold * (slow ? 1.25 : 1);
        if (!nextSlow || !slow)
            slowSince = time;
        slow = nextSlow;
        x = nx;
        y = ny;
        z = nz;
        tick = time;
        return slow && time - slowSince >= stableTicks;
    }
}
