/*
 * Immutable axis-aligned box whose constructor rejects non-finite values, zero or negative extents
 * and coordinates past a fixed magnitude, so move also throws when the shifted box would break
 * those rules.
 */
package tacz.aos.occlusion;

public record OccluderBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public OccluderBox {
        // Summing catches any NaN or infinite bound in one test.
        if (!Double.isFinite(minX + minY + minZ + maxX + maxY + maxZ)
                || minX >= maxX
                || minY >= maxY
                || minZ >= maxZ
                || Math.max(Math.abs(minX), Math.abs(maxX)) > 3.0000064E07
                || Math.max(Math.abs(minZ), Math.abs(maxZ)) > 3.0000064E07
                || Math.abs(minY) > 3.0000064E07
                || Math.abs(maxY) > 3.0000064E07) {
            throw new IllegalArgumentException("Invalid occluder");
        }
    }

    public OccluderBox move(double x, double y, double z) {
        return new OccluderBox(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }
}
