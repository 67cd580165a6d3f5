/*
 * Tracks a bullet's passage through box regions and says how far along each tick's move it may go.
 * limit clips the move against every region, merges intervals that overlap or touch starting from
 * the earliest, and returns the merged exit as the stop point; once entered is set, a later move
 * starting outside every region stops at zero.
 */
package tacz.aos.ballistics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TargetFlightBoundary {
    public record Limit(double fraction, boolean stop) {}
    private boolean entered;

    public boolean entered() { return entered; }

    public Limit limit(Vec3 start, Vec3 movement, List<AABB> regions) {
        ArrayList<Interval> intervals = new ArrayList<>();
        for (AABB region : regions) {
            Interval hit = clip(start, movement, region);
            if (hit != null) intervals.add(hit);
        }
        intervals.sort(Comparator.comparingDouble(Interval::enter));
        if (intervals.isEmpty()) return new Limit(entered ? 0.0D : 1.0D, entered);
        Interval first = intervals.get(0);
        if (entered && first.enter > 1.0e-12D) return new Limit(0.0D, true);
        entered = true;
        double exit = first.exit;
        // Intervals [0, 0.4] and [0.4, 0.7] merge to a stop at 0.7, while a merged exit past 1
        // lets the whole move through unstopped.
        for (int i = 1; i < intervals.size(); i++) {
            Interval next = intervals.get(i);
            if (next.enter > exit + 1.0e-12D) break;
            exit = Math.max(exit, next.exit);
        }
        return exit <= 1.0D ? new Limit(Math.max(0.0D, exit), true) : new Limit(1.0D, false);
    }

    private static Interval clip(Vec3 p, Vec3 d, AABB b) {
        double enter = 0.0D, exit = Double.POSITIVE_INFINITY;
        double[] start = {p.x, p.y, p.z}, move = {d.x, d.y, d.z};
        double[] min = {b.minX, b.minY, b.minZ}, max = {b.maxX, b.maxY, b.maxZ};
        for (int axis = 0; axis < 3; axis++) {
            if (move[axis] == 0.0D) {
                if (start[axis] < min[axis] || start[axis] >= max[axis]) return null;
                continue;
            }
            double a = (min[axis] - start[axis]) / move[axis], c = (max[axis] - start[axis]) / move[axis];
            enter = Math.max(enter, Math.min(a, c));
            exit = Math.min(exit, Math.max(a, c));
            if (exit <= enter) return null;
        }
        // Entry is clamped to zero and exit may exceed 1; an empty overlap, or a region first
        // reached after this move, gives null.
        return enter > 1.0D ? null : new Interval(enter, exit);
    }

    private record Interval(double enter, double exit) {}
}
