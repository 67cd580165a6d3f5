// Stand-in for Minecraft: net.minecraft.world.phys.AABB, members the mod calls only.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public double getXsize() { return maxX - minX; }
    public double getYsize() { return maxY - minY; }
    public double getZsize() { return maxZ - minZ; }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB inflate(double d) {
        return inflate(d, d, d);
    }

    public AABB move(double x, double y, double z) {
        return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB move(Vec3 v) {
        return move(v.x, v.y, v.z);
    }

    public AABB move(BlockPos p) {
        return move(p.getX(), p.getY(), p.getZ());
    }

    public AABB expandTowards(double x, double y, double z) {
        return new AABB(minX + Math.min(x, 0), minY + Math.min(y, 0), minZ + Math.min(z, 0),
                maxX + Math.max(x, 0), maxY + Math.max(y, 0), maxZ + Math.max(z, 0));
    }

    public AABB minmax(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    public AABB intersect(AABB o) {
        return new AABB(Math.max(minX, o.minX), Math.max(minY, o.minY), Math.max(minZ, o.minZ),
                Math.min(maxX, o.maxX), Math.min(maxY, o.maxY), Math.min(maxZ, o.maxZ));
    }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    public boolean intersects(AABB o) {
        return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ);
    }

    public boolean intersects(Vec3 a, Vec3 b) {
        return intersects(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z),
                Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(Vec3 v) {
        return contains(v.x, v.y, v.z);
    }

    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] hit = clipHit(from, to);
        return hit == null ? Optional.empty() : Optional.of(from.lerp(to, hit[0]));
    }

    /** The nearest entry of the segment into any of the boxes moved to pos, or null. */
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] best = null;
        for (AABB box : boxes) {
            double[] hit = box.move(pos).clipHit(from, to);
            if (hit != null && (best == null || hit[0] < best[0])) best = hit;
        }
        return best == null ? null : new BlockHitResult(from.lerp(to, best[0]), Direction.values()[(int) best[1]], pos, false);
    }

    /** {fraction along from->to where the segment enters this box, index of the face's Direction}, or null. */
    private double[] clipHit(Vec3 from, Vec3 to) {
        double[] best = {1.0, -1};
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        if (Math.abs(dx) > 1e-7) face(best, dx > 0 ? 4 : 5, dx > 0 ? minX : maxX, from.x, dx, from.y, dy, from.z, dz, minY, maxY, minZ, maxZ);
        if (Math.abs(dy) > 1e-7) face(best, dy > 0 ? 0 : 1, dy > 0 ? minY : maxY, from.y, dy, from.x, dx, from.z, dz, minX, maxX, minZ, maxZ);
        if (Math.abs(dz) > 1e-7) face(best, dz > 0 ? 2 : 3, dz > 0 ? minZ : maxZ, from.z, dz, from.x, dx, from.y, dy, minX, maxX, minY, maxY);
        return best[1] < 0 ? null : best;
    }

    private static void face(double[] best, int side, double plane, double o, double d, double oa, double da, double ob, double db,
                             double minA, double maxA, double minB, double maxB) {
        double t = (plane - o) / d;
        if (t < 0 || t > best[0]) return;
        double a = oa + da * t, b = ob + db * t;
        if (a >= minA - 1e-7 && a <= maxA + 1e-7 && b >= minB - 1e-7 && b <= maxB + 1e-7) {
            best[0] = t;
            best[1] = side;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares with ==, where the game's AABB uses Double.compare, so here -0.0 equals 0.0 and
        // NaN never equals itself.
        return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
