/*
 * Simulates a shot tick by tick to find where it lands. Each step traces the move through terrain,
 * tests entity boxes up to the terrain hit, then applies drag, gravity and wind. All terrain reads
 * go through BoundedSource, which caches cells, caps how many distinct cells are read and polls
 * the deadline. predict checks its exhausted flag after each trace and cell read, so a spent
 * budget ends the run as BUDGET. The Result counts the steps taken and the cells read.
 */
package tacz.aos.scoping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import tacz.aos.ballistics.SegmentTrace;
import tacz.aos.ballistics.TargetCollisionSource;
import tacz.aos.compat.tacz.BallisticPreview;
import tacz.aos.terrain.CollisionCell;
import tacz.aos.wind.WindPhysics;

public final class ImpactPrediction {
    public enum End { BLOCK, ENTITY, UNKNOWN, RANGE, LIFETIME, BUDGET, INVALID }

    public record Result(End end, Vec3 position, int steps, int cells) {
        /**
         * Only block and entity ends carry a real hit point; every other end gives null.
         */
        public Vec3 target() { return end == End.BLOCK || end == End.ENTITY ? position : null; }
    }

    private ImpactPrediction() {
    }

    public static Result predict(BallisticPreview shot, SegmentTrace.Source level,
                                 List<AABB> entities, double maxDistance, int maxSteps,
                                 int maxCells, int maxEntityTests, long deadlineNanos) {
        BoundedSource source = new BoundedSource(level, maxCells, deadlineNanos);
        Vec3 position = shot.start();
        Vec3 velocity = shot.velocity();
        double traveled = 0;
        int entityTests = 0;
        for (int step = 0; step < maxSteps; step++) {
            if (source.expired())
                return new Result(End.BUDGET, position, step, source.cells.size());
            double speed = velocity.length();
            if (!Double.isFinite(speed) || speed > 256 || !Double.isFinite(maxDistance) || maxDistance <= 0)
                return new Result(End.INVALID, position, step, source.cells.size());
            // The last move is cut so it lands exactly on maxDistance. With 100 allowed, 95
            // traveled and speed 8, delta is scaled by 5/8.
            boolean finalMove = speed >= maxDistance - traveled;
            Vec3 delta = finalMove && speed > 0 ? velocity.scale((maxDistance - traveled) / speed) : velocity;
            // When a TargetCollisionSource reports no intersection, the step skips the cell walk
            // and counts as clear.
            SegmentTrace.Result trace = level instanceof TargetCollisionSource exact
                    && !exact.intersects(position, position.add(delta))
                    ? new SegmentTrace.Result(SegmentTrace.End.CLEAR, 1)
                    : SegmentTrace.trace(source,
                    position.x, position.y, position.z, delta.x, delta.y, delta.z);
            if (source.exhausted)
                return new Result(End.BUDGET, position, step, source.cells.size());
            double fraction = trace.fraction();
            // The stop point is backed off by a millionth of a block, so entity clipping, which
            // only runs up to this point, ignores boxes beyond the wall.
            if (trace.end() != SegmentTrace.End.CLEAR && delta.length() > 0)
                fraction = Math.max(0, fraction - 0.000001 / delta.length());
            Vec3 terrain = position.add(delta.scale(fraction));
            Vec3 entityHit = null;
            double entityDistance = Double.POSITIVE_INFINITY;
            for (AABB box : entities) {
                entityTests++;
                if (entityTests > maxEntityTests || source.expired())
                    return new Result(End.BUDGET, position, step, source.cells.size());
                Optional<Vec3> hit = box.contains(position) ? Optional.of(position) : box.clip(position, terrain);
                // An entity counts only when the step moves at all before meeting terrain, and the
                // nearest of several boxes is kept by squared distance. The entity test budget
                // spans all steps, not each step.
                if (fraction > 0 && hit.isPresent() && hit.get().distanceToSqr(position) < entityDistance) {
                    entityHit = hit.get();
                    entityDistance = hit.get().distanceToSqr(position);
                }
            }
            if (entityHit != null)
                return new Result(End.ENTITY, entityHit, step + 1, source.cells.size());
            if (trace.end() == SegmentTrace.End.BLOCK)
                return new Result(End.BLOCK, position.add(delta.scale(trace.fraction())).add(delta.normalize().scale(1.0e-4)), step + 1, source.cells.size());
            if (trace.end() != SegmentTrace.End.CLEAR)
                return new Result(trace.end() == SegmentTrace.End.UNKNOWN ? End.UNKNOWN : End.INVALID, terrain, step + 1, source.cells.size());
            // The cell the step started in decides the water drag and gravity, and this read can
            // also run out the budget.
            CollisionCell occupied = source.cell(Mth.floor(position.x), Mth.floor(position.y), Mth.floor(position.z));
            if (source.exhausted)
                return new Result(End.BUDGET, position, step, source.cells.size());
            position = position.add(delta);
            traveled += delta.length();
            if (finalMove)
                return new Result(End.RANGE, position, step + 1, source.cells.size());
            float drag = shot.friction();
            float gravity = shot.gravity();
            if (occupied != null && occupied.water()) {
                drag = 0.4f;
                gravity *= 0.6f;
            }
            velocity = velocity.scale(1 - drag).add(0, -gravity, 0);
            velocity = WindPhysics.afterDrag(velocity, shot.crosswind(), drag, occupied != null && occupied.water());
        }
        return new Result(End.LIFETIME, position, maxSteps, source.cells.size());
    }

    private static final class BoundedSource implements SegmentTrace.Source {
        private final SegmentTrace.Source source;
        private final int maxCells;
        private final long deadline;
        private final Map<Long, CollisionCell> cells = new HashMap<>();
        private boolean exhausted;
        private int visits;

        private BoundedSource(SegmentTrace.Source source, int maxCells, long deadline) {
            this.source = source;
            this.maxCells = maxCells;
            this.deadline = deadline;
        }

        private boolean expired() {
            // Once set, exhausted stays set. Comparing the nanoTime difference with zero keeps the
            // test right even when the counter wraps.
            return exhausted |= System.nanoTime() - deadline >= 0;
        }

        @Override
        public CollisionCell cell(int x, int y, int z) {
            // The deadline is polled only on every 64th lookup, which keeps nanoTime calls rare.
            if (exhausted || ((++visits & 63) == 0 && expired()))
                return null;
            long key = BlockPos.asLong(x, y, z);
            // containsKey lets a cached null answer be returned without asking the source again.
            // maxCells limits distinct cells, and once it is reached every call returns null.
            if (cells.containsKey(key))
                return cells.get(key);
            if (cells.size() >= maxCells) {
                exhausted = true;
                return null;
            }
            CollisionCell value = source.cell(x, y, z);
            cells.put(key, value);
            return value;
        }
    }
}
