// Stand-in for Minecraft: net.minecraft.world.phys.shapes.VoxelShape: a plain list of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB bounds = boxes.get(0);
        for (AABB box : boxes) bounds = bounds.minmax(box);
        return bounds;
    }

    /** The first point where the segment from->to enters the shape placed at pos, or null; a start inside the shape hits at once. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 ray = to.subtract(from);
        if (boxes.isEmpty() || ray.lengthSqr() < 1.0E-7) return null;
        Vec3 probe = from.add(ray.scale(0.001));
        for (AABB box : boxes) {
            if (box.move(pos).contains(probe)) {
                Direction back = Math.abs(ray.x) >= Math.abs(ray.y) && Math.abs(ray.x) >= Math.abs(ray.z) ? (ray.x > 0 ? Direction.WEST : Direction.EAST)
                        : Math.abs(ray.y) >= Math.abs(ray.z) ? (ray.y > 0 ? Direction.DOWN : Direction.UP) : (ray.z > 0 ? Direction.NORTH : Direction.SOUTH);
                return new BlockHitResult(probe, back, pos, true);
            }
        }
        return AABB.clip(boxes, from, to, pos);
    }
}
