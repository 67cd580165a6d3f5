/*
 * Measures scope range for eligible players and sends it along with wind and humidity readings.
 * update takes the crosshair hit distance and shortens it to the nearest pickable entity box that
 * the view ray clips. It runs under a per-tick cap shared by all players, which beginTick resets.
 * measure traces a ray through collision cells, ignoring conservative ones, and returns the
 * distance to the first impact.
 */
package tacz.aos.scoping;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import tacz.aos.ballistics.SegmentTrace;
import tacz.aos.compat.tacz.BallisticPreview;
import tacz.aos.compat.tacz.TaczBridge;
import tacz.aos.config.ServerConfig;
import tacz.aos.humidity.HumidityField;
import tacz.aos.network.RangePayload;
import tacz.aos.terrain.CollisionCell;
import tacz.aos.wind.WindField;

/** Bounded ADS ballistic preview and laser-range evaluation. */
public final class ScopeRangefinder {
    /**
     * Time spent in update this tick, measured only over the picking work and not the send.
     */
    private static long nanos;
    private static int queries;

    private ScopeRangefinder() {}

    public static void beginTick() {
        nanos = 0;
        queries = 0;
    }

    public static void update(ServerPlayer player, List<? extends Entity> targets) {
        // Allows at most two queries and about 2 ms of measured time per tick across all players;
        // further calls send nothing.
        if (queries >= 2 || nanos >= 2_000_000 || !TaczBridge.evaluate(player).eligible()) return;
        queries++;
        long start = System.nanoTime();
        var settings = ServerConfig.current();
        Vec3 origin = player.getEyePosition(), direction = player.getViewVector(1.0F).normalize();
        var entities = targets.stream()
                .filter(e -> e != player && !e.isRemoved() && e.isPickable())
                .limit(settings.maxTrackedEntities()).map(Entity::getBoundingBox).toList();
        Vec3 crosshair = ScopeAim.target(player);
        // -1 means no crosshair hit, and the entity loop then searches out to maxDistance.
        float range = crosshair == null ? -1.0F : (float) origin.distanceTo(crosshair);
        double stop = range < 0 ? settings.maxDistance() : range;
        Vec3 maximum = origin.add(direction.scale(stop));
        for (var box : entities) {
            var hit = box.clip(origin, maximum);
            // Each clipped box nearer than the current stop shortens both the search and the
            // reported range.
            if (hit.isPresent() && origin.distanceTo(hit.get()) < stop) {
                stop = origin.distanceTo(hit.get());
                range = (float) stop;
            }
        }
        nanos += System.nanoTime() - start;
        var wind = WindField.current(player.serverLevel());
        var humidity = HumidityField.current(player.serverLevel());
        PacketDistributor.sendToPlayer(player, new RangePayload(player.serverLevel().dimension().location(),
                origin, direction, range, ServerConfig.wind().enabled(), (float) wind.x(), (float) wind.z(),
                humidity.enabled(), (float) humidity.percent()));
    }

    public static float measure(Vec3 origin, Vec3 viewDirection, SegmentTrace.Source source,
            List<AABB> entities, int maximum, int cells, long deadline) {
        var ray = new BallisticPreview(origin,
                viewDirection.normalize().scale(128), 0, 0, 1);
        // Conservative cells are treated as empty so only exact collisions stop the range ray.
        SegmentTrace.Source exact = (x, y, z) -> {
            CollisionCell cell = source.cell(x, y, z);
            // Non-conservative cells and null pass through unchanged.
            return cell != null && cell.kind() == CollisionCell.Kind.CONSERVATIVE ? null : cell;
        };
        // (maximum + 127) / 128 is the ceiling of maximum over 128; a maximum of 300 gives 3.
        var result = ImpactPrediction.predict(ray, exact, entities, maximum, (maximum + 127) / 128,
                cells, 32_768, deadline);
        // Returns -1 when there is no impact, otherwise the impact distance capped at maximum.
        return result.target() == null ? -1.0F : (float) Math.min(maximum, origin.distanceTo(result.target()));
    }
}
