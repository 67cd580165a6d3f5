/*
 * Advances a kinetic bullet by one tick inside target regions and returns why it stopped, or a
 * null reason to keep flying, with the distance moved. The move is cut to the remaining range,
 * then to where TargetFlightBoundary ends it, then traced against terrain; entities on the
 * resulting segment are checked nearest first, then block, area and range endings, and only a
 * continuing bullet gets drag, gravity, wind and rotation updated. Every ending goes through stop,
 * which discards the bullet.
 */
package tacz.aos.ballistics;

import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.EntityUtil;
import com.tacz.guns.util.TacHitResult;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import tacz.aos.mixin.KineticBulletAccessor;
import tacz.aos.terrain.CollisionCell;
import tacz.aos.wind.WindBulletAccess;
import tacz.aos.wind.WindPhysics;

public final class TargetBallistics {
    public record Step(String termination, double distance) {}

    private TargetBallistics() {}

    public static Step tick(ServerLevel level, EntityKineticBullet bullet, double remaining, TargetCollisionSource source) {
        // A fresh boundary has entered false, so stopping a bullet that has left the regions does
        // not carry over between calls.
        return tick(level, bullet, remaining, source, new TargetFlightBoundary());
    }

    public static Step tick(ServerLevel level, EntityKineticBullet bullet, double remaining,
                            TargetCollisionSource source, TargetFlightBoundary boundary) {
        Vec3 start = bullet.position(), velocity = bullet.getDeltaMovement();
        double length = velocity.length();
        // Bad position or speed stops as INVALID; remaining at or below zero stops as RANGE_LIMIT,
        // and a NaN remaining falls to INVALID.
        if (!Double.isFinite(start.lengthSqr()) || Math.abs(start.x) > 30_000_000 ||
                Math.abs(start.y) > 30_000_000 || Math.abs(start.z) > 30_000_000 ||
                !Double.isFinite(length) || length > 256.0 || !Double.isFinite(remaining) || remaining <= 0.0) {
            return stop(bullet, remaining <= 0.0 ? "RANGE_LIMIT" : "INVALID", 0.0D);
        }

        boolean rangeEnd = length >= remaining;
        // Range left below the speed cuts the move: remaining 3 with speed 5 scales the velocity
        // by 0.6.
        Vec3 movement = rangeEnd && length > 0.0D ? velocity.scale(remaining / length) : velocity;
        TargetFlightBoundary.Limit limit = boundary.limit(start, movement, source.regions());
        if (limit.stop() && limit.fraction() == 0.0D) {
            return stop(bullet, "TARGET_AREA_EXIT", 0.0D);
        }
        movement = movement.scale(limit.fraction());
        SegmentTrace.Result trace = source.trace(start, movement);
        double fraction = trace.fraction();
        // Stop just short of the surface or boundary that ended the segment
        if ((trace.end() != SegmentTrace.End.CLEAR || limit.stop()) && movement.length() > 0.0D) {
            // Pulls back by a distance of 1e-6 along the move: for a move of length 2 the fraction
            // drops by 5e-7, never below zero.
            fraction = Math.max(0.0D, fraction - 1.0e-6D / movement.length());
        }
        Vec3 end = start.add(movement.scale(fraction));
        var accessor = (KineticBulletAccessor) bullet;

        if (fraction > 0.0D && length > 0.0D && source.intersects(start, end)) {
            // The search runs with the velocity set to the traced segment; finally restores the
            // original velocity even if it throws.
            bullet.setDeltaMovement(end.subtract(start));
            List<EntityKineticBullet.EntityResult> hits;
            try {
                hits = EntityUtil.findEntitiesOnPath(bullet, start, end);
            } finally {
                bullet.setDeltaMovement(velocity);
            }
            hits.sort(Comparator.comparingDouble(hit -> hit.getHitPos().distanceToSqr(start)));
            for (var candidate : hits) {
                Entity entity = candidate.getEntity();
                // A hit counts only inside a region, on a live entity in this level whose chunk is
                // loaded.
                if (source.contains(candidate.getHitPos()) &&
                        !entity.isRemoved() && entity.level() == level && level.getChunkSource().getChunkNow(entity.chunkPosition().x, entity.chunkPosition().z) != null) {
                    accessor.tacz_aos$hitEntity(new TacHitResult(candidate), start, end);
                    accessor.tacz_aos$setPierce(accessor.tacz_aos$getPierce() - 1);
                    // With pierce left the bullet goes on to the next candidate unless its
                    // ammunition explodes or ignites, which ends the tick as
                    // unsupported_ammunition_changed.
                    if (accessor.tacz_aos$getPierce() >= 1 && !bullet.isRemoved()) {
                        if (!accessor.tacz_aos$isExplosive() && !accessor.tacz_aos$ignitesEntities()
                                && !accessor.tacz_aos$ignitesBlocks()) {
                            continue;
                        }
                        return stop(bullet, "unsupported_ammunition_changed", candidate.getHitPos().distanceTo(start));
                    }
                    bullet.setPos(candidate.getHitPos());
                    return stop(bullet, "entity_hit", candidate.getHitPos().distanceTo(start));
                }
            }
        }

        bullet.setPos(end);
        double distance = end.distanceTo(start);
        if (trace.end() == SegmentTrace.End.BLOCK) {
            // Impact effects get the trace's own fraction, not the one pulled back from the
            // surface.
            BlockImpactEffects.targetHit(level, bullet, start, movement, trace.fraction());
        }
        // Endings rank as a non-clear trace first, then leaving the area, then range.
        if (trace.end() != SegmentTrace.End.CLEAR) {
            return stop(bullet, trace.end().name(), distance);
        }
        if (limit.stop()) {
            return stop(bullet, "TARGET_AREA_EXIT", distance);
        }
        if (rangeEnd) {
            return stop(bullet, "RANGE_LIMIT", distance);
        }

        CollisionCell medium = source.cell(Mth.floor(start.x), Mth.floor(start.y), Mth.floor(start.z));
        float friction = accessor.tacz_aos$getFriction();
        float gravity = accessor.tacz_aos$getGravity();
        // The medium is the cell at the move's start; water sets friction to 0.4 and scales
        // gravity by 0.6.
        if (medium != null && medium.water()) {
            friction = 0.4F;
            gravity *= 0.6F;
        }
        bullet.setDeltaMovement(WindPhysics.afterDrag(velocity.scale(1.0F - friction).add(0, -gravity, 0),
                ((WindBulletAccess) bullet).tacz_aos$wind(), friction, medium != null && medium.water()));
        // Degrees from the velocity before drag, 57.29577951308232 being 180 over pi.
        float yaw = (float) (Mth.atan2(velocity.x, velocity.z) * 57.29577951308232);
        float pitch = (float) (Mth.atan2(velocity.y, velocity.horizontalDistance()) * 57.29577951308232);
        // Both previous angles at zero are treated as unset and seeded, so the blend starts from
        // the current heading.
        if (bullet.xRotO == 0.0F && bullet.yRotO == 0.0F) {
            bullet.xRotO = pitch;
            bullet.yRotO = yaw;
        }
        bullet.setYRot(lerpRotation(bullet.yRotO, yaw));
        bullet.setXRot(lerpRotation(bullet.xRotO, pitch));
        if (bullet.tickCount >= accessor.tacz_aos$getLife() - 1) {
            return stop(bullet, "lifetime", distance);
        }
        return new Step(null, distance);
    }

    private static float lerpRotation(float previous, float current) {
        // Unwraps previous to within 180 of current, then moves a fifth of the way: previous 170
        // and current -170 give -190, then -186.
        while (current - previous < -180.0F) {
            previous -= 360.0F;
        }
        while (current - previous >= 180.0F) {
            previous += 360.0F;
        }
        return Mth.lerp(0.2F, previous, current);
    }

    private static Step stop(EntityKineticBullet bullet, String reason, double distance) {
        // UNKNOWN, the trace result for an unloaded cell, is reported as UNKNOWN_AREA; other
        // reasons pass through.
        bullet.discard();
        return new Step(reason.equals("UNKNOWN") ? "UNKNOWN_AREA" : reason, distance);
    }
}
