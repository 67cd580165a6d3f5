/*
 * Walks a segment through the unit-cell grid in order of travel and reports whether it runs clear,
 * meets a collision box, reaches a cell the Source cannot supply, or is rejected. trace steps cell
 * to cell with boundary giving each axis's next crossing, and in each cell clips against boxes of
 * the 27 surrounding cells; fractions run along the delta, 0 at the start and 1 at its end.
 */
package tacz.aos.ballistics;

import tacz.aos.terrain.CollisionCell;

public final class SegmentTrace {
    public enum End { CLEAR, BLOCK, UNKNOWN, INVALID }
    public record Result(End end, double fraction) {}

    @FunctionalInterface
    public interface Source {
        /**
         * Returns the cell at integer grid coordinates; null ends the trace as UNKNOWN at the
         * current entry fraction.
         */
        CollisionCell cell(int x, int y, int z);
    }

    private SegmentTrace() {}

    public static Result trace(Source source, double sx, double sy, double sz, double dx, double dy, double dz) {
        // Summing the six values catches any NaN or infinity in one test, and the 30,000,000
        // bounds keep the floor casts inside int range.
        if (!Double.isFinite(sx + sy + sz + dx + dy + dz) || Math.abs(sx) > 30_000_000 ||
                Math.abs(sz) > 30_000_000 || Math.abs(sy) > 30_000_000 ||
                dx * dx + dy * dy + dz * dz > 256.0 * 256.0) {
            return new Result(End.INVALID, 0.0D);
        }
        int x = (int) Math.floor(sx), y = (int) Math.floor(sy), z = (int) Math.floor(sz);
        int ix = Double.compare(dx, 0), iy = Double.compare(dy, 0), iz = Double.compare(dz, 0);
        // Fraction of the next face crossing per axis: sx 0.25 with dx 2 gives (1 - 0.25) / 2 =
        // 0.375, and each later face adds 1/2, so 0.875 then 1.375.
        double tx = boundary(sx, dx, x), ty = boundary(sy, dy, y), tz = boundary(sz, dz, z);
        double enter = 0.0D;
        for (int visited = 0; visited < 1024; visited++) {
            double leave = Math.min(1.0D, Math.min(tx, Math.min(ty, tz)));
            double hit = Double.POSITIVE_INFINITY;
            // Neighbours are checked so a box reaching past its own cell's unit bounds is still
            // found, while clip keeps hits inside [enter, leave], the part of the segment in the
            // current cell.
            for (int ox = -1; ox <= 1; ox++) for (int oy = -1; oy <= 1; oy++) for (int oz = -1; oz <= 1; oz++) {
                int bx = x + ox, by = y + oy, bz = z + oz;
                CollisionCell cell = source.cell(bx, by, bz);
                if (cell == null) return new Result(End.UNKNOWN, enter);
                if (cell.kind() == CollisionCell.Kind.CONSERVATIVE) {
                    // A conservative cell blocks from the moment the segment enters the current
                    // cell.
                    hit = Math.min(hit, enter); continue;
                }
                for (CollisionCell.Box box : cell.boxes()) {
                    double t = clip(sx - bx, sy - by, sz - bz, dx, dy, dz, box, enter, leave);
                    hit = Math.min(hit, t);
                }
            }
            if (hit <= leave) return new Result(End.BLOCK, hit);
            if (leave >= 1.0D) return new Result(End.CLEAR, 1.0D);
            // Each axis whose crossing equals leave advances, so an edge or corner is passed in
            // one step; every pass advances an axis or returns, so the 1024 cap bounds the work.
            if (tx <= leave) { x += ix; tx += 1.0D / Math.abs(dx); }
            if (ty <= leave) { y += iy; ty += 1.0D / Math.abs(dy); }
            if (tz <= leave) { z += iz; tz += 1.0D / Math.abs(dz); }
            enter = leave;
        }
        return new Result(End.INVALID, enter);
    }

    private static double boundary(double start, double delta, int cell) {
        return delta == 0.0D ? Double.POSITIVE_INFINITY : ((delta > 0.0D ? cell + 1.0D : cell) - start) / delta;
    }

    private static double clip(double sx, double sy, double sz, double dx, double dy, double dz,
                               CollisionCell.Box box, double enter, double leave) {
        double lo = enter, hi = leave;
        if (dx == 0.0D) {
            if (sx < box.minX() || sx > box.maxX()) return Double.POSITIVE_INFINITY;
        } else {
            double a = (box.minX() - sx) / dx, b = (box.maxX() - sx) / dx;
            lo = Math.max(lo, Math.min(a, b)); hi = Math.min(hi, Math.max(a, b));
        }
        if (dy == 0.0D) {
            if (sy < box.minY() || sy > box.maxY()) return Double.POSITIVE_INFINITY;
        } else {
            double a = (box.minY() - sy) / dy, b = (box.maxY() - sy) / dy;
            lo = Math.max(lo, Math.min(a, b)); hi = Math.min(hi, Math.max(a, b));
        }
        if (dz == 0.0D) {
            if (sz < box.minZ() || sz > box.maxZ()) return Double.POSITIVE_INFINITY;
        } else {
            double a = (box.minZ() - sz) / dz, b = (box.maxZ() - sz) / dz;
            lo = Math.max(lo, Math.min(a, b)); hi = Math.min(hi, Math.max(a, b));
        }
        return lo <= hi ? lo : Double.POSITIVE_INFINITY;
    }
}
