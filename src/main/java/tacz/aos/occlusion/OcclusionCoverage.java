/*
 * Lists the chunk sections, as SectionPos longs, that a sight line between a target box and the
 * eye can pass through. Both entry points share one sweep: the box is inflated, a segment runs
 * from its center toward the eye for at most horizontalRadius blocks, and each section in range is
 * kept if its padded cube holds the center or meets that segment.
 */
package tacz.aos.occlusion;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.SectionPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class OcclusionCoverage {
    private OcclusionCoverage() {
    }

    public static List<Long> required(Vec3 eye, AABB target, int horizontalRadius, int minSection, int maxSection) {
        return sections(eye, target, horizontalRadius, minSection, maxSection, 0.5, 2);
    }

    public static List<Long> prefetch(Vec3 eye, AABB target, int horizontalRadius, int minSection, int maxSection, double extra) {
        // The margin grows by one section per started 16 blocks of padding, so extra 20 gives 2 +
        // ceil(1.25) = 4.
        int paddedMargin = 2 + (int) Math.ceil(extra / 16.0);
        return sections(eye, target, horizontalRadius, minSection, maxSection, extra, paddedMargin);
    }

    private static List<Long> sections(Vec3 eye, AABB target, int horizontalRadius, int minSection, int maxSection,
                                       double extra, int margin) {
        AABB box = target.inflate(extra);
        Vec3 center = box.getCenter();
        Vec3 endpoint = center.add(eye.subtract(center).normalize()
                .scale(Math.min(horizontalRadius, eye.distanceTo(center))));
        // The range comes from the union of the box at both ends of the segment, limited
        // horizontally to margin sections around the center section and vertically to minSection
        // through maxSection - 1.
        AABB swept = box.minmax(box.move(endpoint.subtract(center)));
        int centerSectionX = (int) Math.floor(center.x) >> 4;
        int centerSectionZ = (int) Math.floor(center.z) >> 4;
        int lowX = Math.max(centerSectionX - margin, (int) Math.floor(swept.minX) >> 4);
        int highX = Math.min(centerSectionX + margin, (int) Math.floor(swept.maxX) >> 4);
        int lowY = Math.max(minSection, (int) Math.floor(swept.minY) >> 4);
        int highY = Math.min(maxSection - 1, (int) Math.floor(swept.maxY) >> 4);
        int lowZ = Math.max(centerSectionZ - margin, (int) Math.floor(swept.minZ) >> 4);
        int highZ = Math.min(centerSectionZ + margin, (int) Math.floor(swept.maxZ) >> 4);
        ArrayList<Long> coverage = new ArrayList<>();
        // Each section cube is inflated by half the box's largest side plus half a block, so a
        // segment passing near a section still keeps it; a 1.6 x 2.8 x 1.6 box gives 1.9.
        double padding = Math.max(box.getXsize(), Math.max(box.getYsize(), box.getZsize())) * 0.5 + 0.5;
        for (int x = lowX; x <= highX; x++) {
            for (int y = lowY; y <= highY; y++) {
                for (int z = lowZ; z <= highZ; z++) {
                    AABB section = new AABB(x << 4, y << 4, z << 4, (x << 4) + 16, (y << 4) + 16, (z << 4) + 16)
                            .inflate(padding);
                    if (section.contains(center) || section.clip(center, endpoint).isPresent()) {
                        coverage.add(SectionPos.asLong(x, y, z));
                    }
                }
            }
        }
        return coverage;
    }
}
