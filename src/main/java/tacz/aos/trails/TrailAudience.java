/*
 * Works out what a listener gets from a single trail segment. clip() keeps only the stretches
 * lying in chunk columns the caller accepts, and nearMiss() finds the segment's closest point to a
 * listener and reports it as a flyby Pass when that point is within 5 blocks. Flyby volume falls
 * linearly from 1 on the path to 0 at HEARING_RADIUS, e.g. 0.5 at 2.5 blocks.
 */
package tacz.aos.trails;

import java.util.ArrayList;
import java.util.List;

public final class TrailAudience {
    public static final double HEARING_RADIUS = 5;

    @FunctionalInterface
    public interface Chunks {
        boolean contains(int x, int z);
    }

    public record Pass(double x, double y, double z, double distance) {
        public float volume() {
            return flybyVolume(distance);
        }
    }

    public static float flybyVolume(double distance) {
        return (float) Math.clamp(1 - distance / HEARING_RADIUS, 0, 1);
    }

    private TrailAudience() {
    }

    // Walks the chunk columns crossed by the segment and keeps the parts inside accepted chunks
    public static List<TrailSegment> clip(TrailSegment s, Chunks chunks) {
        var dx = s.x1() - s.x0();
        var dz = s.z1() - s.z0();
        int cx = (int) Math.floor(s.x0() / 16);
        int cz = (int) Math.floor(s.z0() / 16);
        int xd = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int zd = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        // tx and tz are the fractions of the segment at which it next crosses an x or z chunk
        // edge; e.g. x running from 8 to 40 gives tx 0.25 and then 0.75, so columns 0, 1 and 2
        // cover [0,0.25], [0.25,0.75] and [0.75,1].
        double tx = boundary(s.x0(), dx, cx), tz = boundary(s.z0(), dz, cz);
        // mark is the start fraction of the current accepted run, or -1 when no run is open;
        // neighbouring accepted chunks merge into one slice.
        double from = 0, mark = -1;
        var result = new ArrayList<TrailSegment>();
        for (int i = 0; i < 64; i++) {
            double next = Math.min(1, Math.min(tx, tz));
            if (next > from) {
                if (chunks.contains(cx, cz)) {
                    if (mark < 0) {
                        mark = from;
                    }
                } else if (mark >= 0) {
                    result.add(slice(s, mark, from));
                    mark = -1;
                }
            }
            if (next >= 1) {
                if (mark >= 0) {
                    result.add(slice(s, mark, 1));
                }
                break;
            }

            // At an exact chunk corner both axes step together.
            if (tx <= next) {
                cx += xd;
                tx += 16 / Math.abs(dx);
            }
            if (tz <= next) {
                cz += zd;
                tz += 16 / Math.abs(dz);
            }
            from = next;
        }
        return result;
    }

    private static double boundary(double start, double delta, int cell) {
        // When moving in the negative direction, the next edge is the cell's own lower edge; an
        // axis with no movement never crosses an edge.
        return delta == 0 ? Double.POSITIVE_INFINITY : ((cell + (delta > 0 ? 1 : 0)) * 16d - start) / delta;
    }

    /**
     * Only a slice that reaches the end of the segment keeps the terminal flag.
     */
    private static TrailSegment slice(TrailSegment s, double a, double b) {
        return new TrailSegment(s.shot(), s.step(), lerp(s.x0(), s.x1(), a), lerp(s.y0(), s.y1(), a), lerp(s.z0(), s.z1(), a),
                lerp(s.x0(), s.x1(), b), lerp(s.y0(), s.y1(), b), lerp(s.z0(), s.z1(), b), s.speed(), s.terminal() && b == 1);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    public static Pass nearMiss(TrailSegment s, double x, double y, double z) {
        var dx = s.x1() - s.x0();
        var dy = s.y1() - s.y0();
        var dz = s.z1() - s.z0();
        var lengthSqr = dx * dx + dy * dy + dz * dz;
        // A degenerate segment or a speed below 1 never produces a flyby.
        if (lengthSqr < 1.0E-12 || s.speed() < 1) {
            return null;
        }
        double t = ((x - s.x0()) * dx + (y - s.y0()) * dy + (z - s.z0()) * dz) / lengthSqr;
        // Past the end of a non-terminal segment there is no result; a terminal segment clamps to
        // its end point, just as points before the start clamp to the start.
        if (t > 1 && !s.terminal()) {
            return null;
        }
        t = Math.clamp(t, 0, 1);
        double px = lerp(s.x0(), s.x1(), t), py = lerp(s.y0(), s.y1(), t), pz = lerp(s.z0(), s.z1(), t);
        double distance = Math.sqrt((px - x) * (px - x) + (py - y) * (py - y) + (pz - z) * (pz - z));
        return distance < HEARING_RADIUS ? new Pass(px, py, pz, distance) : null;
    }
}
