/*
 * Angle and containment math for the scope's view cone. Zoom or projection scales become a
 * half-angle capped at 30 degrees, padding widens it by scaling its tangent, and containsAtAngle
 * tests whether a sphere around an offset point falls within that cone and range.
 */
package tacz.aos.scoping;

/** View-cone geometry used for scope target selection. */
public final class ScopeCone {
    public static final double ACQUIRE_PADDING = 1.15;
    public static final double RELEASE_PADDING = 1.35;

    private ScopeCone() {}

    private static final double MAX_ANGLE = Math.toRadians(30.0);

    public static double halfAngle(double zoom) {
        // hypot(1, 16/9) is about 2.04. Zoom 4 gives atan(0.51), about 27 degrees, while zoom 2
        // gives about 45.6 degrees and is capped to 30.
        return Math.min(MAX_ANGLE, Math.atan(Math.hypot(1.0, 16.0 / 9.0) / zoom));
    }

    /** Conservative candidate-scan cone for the minimum zoom. */
    public static double maximumHalfAngle(double minimumZoom) {
        return Math.min(MAX_ANGLE, Math.atan(Math.tan(Math.toRadians(55.0)) * Math.hypot(1.0, 4.0) / minimumZoom));
    }

    public static double padded(double angle, double multiplier) {
        // Scales the tangent, not the angle: 14.3 degrees (tan 0.255) with 1.35 becomes
        // atan(0.344), about 19 degrees.
        return Math.min(MAX_ANGLE, Math.atan(Math.tan(angle) * multiplier));
    }

    public static double projectionHalfAngle(double scaleX, double scaleY) {
        // Returns NaN for non-finite or non-positive scales, so callers must check for it.
        if (!Double.isFinite(scaleX + scaleY) || scaleX <= 0.0 || scaleY <= 0.0) return Double.NaN;
        // Treats 1/scaleX and 1/scaleY as horizontal and vertical half-extent tangents and returns
        // the angle to the corner.
        return Math.atan(Math.hypot(1.0 / scaleX, 1.0 / scaleY));
    }

    public static double radius(double width, double height, double depth) {
        // Half the box diagonal, which is the radius of the sphere enclosing the box.
        return Math.sqrt(width * width + height * height + depth * depth) / 2.0;
    }

    public static boolean contains(double dx, double dy, double dz, double vx, double vy, double vz,
            double radius, double maximumDistance, double zoom) {
        if (!Double.isFinite(zoom) || zoom <= 0.0) return false;
        return containsAtAngle(dx, dy, dz, vx, vy, vz, radius, maximumDistance, halfAngle(zoom));
    }

    public static boolean containsAtAngle(double dx, double dy, double dz, double vx, double vy, double vz,
            double radius, double maximumDistance, double angle) {
        double distanceSquared = dx * dx + dy * dy + dz * dz;
        // along is the distance along the view only if the view vector has unit length.
        double along = dx * vx + dy * vy + dz * vz, limit = angle;
        // Rejects points behind or level with the eye, points beyond maximumDistance, and angles
        // outside 0 to 90 degrees, where the tangent is unusable.
        if (!Double.isFinite(distanceSquared + along + radius + maximumDistance + limit) || limit <= 0.0
                || limit >= Math.PI / 2.0 || maximumDistance <= 0.0 || radius < 0.0 || along <= 0.0
                || distanceSquared > maximumDistance * maximumDistance) return false;
        double allowed = along * Math.tan(limit) + radius;
        // Compares the squared perpendicular distance, clamped at zero against rounding, with the
        // cone radius at that depth plus the sphere radius. At along 10, 30 degrees and radius
        // 1.3, the limit is 5.77 + 1.3 = 7.07.
        return Math.max(0.0, distanceSquared - along * along) <= allowed * allowed;
    }
}
