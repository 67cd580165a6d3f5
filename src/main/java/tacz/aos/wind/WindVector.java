/*
 * Horizontal wind in x and z that can measure its crosswind against a direction and project onto
 * that direction's perpendicular.
 */
package tacz.aos.wind;

public record WindVector(double x, double z) {
    public static final WindVector ZERO = new WindVector(0.0, 0.0);
    public WindVector {
        // Turns -0.0 into 0.0 so record equality treats both zeros alike.
        x = x == 0.0 ? 0.0 : x;
        z = z == 0.0 ? 0.0 : z;
        if (!Double.isFinite(x) || !Double.isFinite(z))
            throw new IllegalArgumentException("Non-finite wind");
    }
    public double speed() {
        return Math.hypot(x, z);
    }
    public double signedCrosswind(double directionX, double directionZ) {
        double length = Math.hypot(directionX, directionZ);
        // Dot product with the unit perpendicular (-z, x). Direction (1, 0) with wind (3, 4) gives
        // 4, and near-zero directions give 0.
        return length < 1.0E-8 ? 0.0 : (-directionZ * x + directionX * z) / length;
    }
    public WindVector perpendicular(double directionX, double directionZ) {
        double length = Math.hypot(directionX, directionZ);
        if (length < 1.0E-8)
            return ZERO;
        double cross = signedCrosswind(directionX, directionZ);
        return new WindVector(-directionZ / length * cross, directionX / length * cross);
    }
}
