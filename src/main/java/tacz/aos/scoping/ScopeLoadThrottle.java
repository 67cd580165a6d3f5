/*
 * Tracks two tick gates, one for checks and one for starts. tryCheck tests and records in one
 * call, while canStart only tests and started must record.
 */
package tacz.aos.scoping;

public final class ScopeLoadThrottle {
    private long checked = Long.MIN_VALUE, started = Long.MIN_VALUE;

    public boolean tryCheck(long tick, int minimumInterval) {
        if (!elapsed(checked, tick, minimumInterval)) return false;
        checked = tick;
        return true;
    }

    public boolean canStart(long tick, int minimumInterval) {
        return elapsed(started, tick, minimumInterval);
    }

    public void started(long tick) {
        started = tick;
    }

    private static boolean elapsed(long previous, long tick, int interval) {
        // Passes on first use, when the tick runs backwards, or once interval ticks have gone by.
        return previous == Long.MIN_VALUE || tick < previous || tick - previous >= interval;
    }
}
