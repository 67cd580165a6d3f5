/*
 * Holds the latest client-reported aim per player and turns it into a world target point for
 * ScopeActivity. receive accepts a payload only if it agrees with the server's own view of the
 * player, and target re-checks it against the player's current position when read. ScopeActivity
 * prunes offline players each tick and clears samples on level unload or server stop.
 */
package tacz.aos.scoping;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import tacz.aos.compat.tacz.TaczBridge;
import tacz.aos.config.ServerConfig;
import tacz.aos.network.ScopeAimPayload;

public final class ScopeAim {
    private record Sample(ServerLevel level, Vec3 eye, Vec3 direction,
                          double distance, long tick) {
    }

    private static final Map<UUID, Sample> samples = new HashMap<>();

    private ScopeAim() {
    }

    /**
     * At most one sample per 2 game ticks per player; the eye must be within 2 blocks, the
     * direction near unit length and within about 2.6 degrees (dot .999) of the server view.
     */
    public static void receive(ServerPlayer p, ScopeAimPayload value) {
        long tick = p.serverLevel().getGameTime();
        Sample old = samples.get(p.getUUID());
        if (old != null && old.level == p.serverLevel() && tick - old.tick < 2) {
            return;
        }
        if (!p.serverLevel().dimension().location().equals(value.dimension())
                || !TaczBridge.evaluate(p).eligible()) {
            return;
        }
        Vec3 eye = value.eye();
        Vec3 dir = value.direction();
        double distance = value.distance();
        if (!Double.isFinite(eye.lengthSqr() + dir.lengthSqr() + distance)
                || eye.distanceToSqr(p.getEyePosition()) > 4
                || Math.abs(dir.lengthSqr() - 1) > .01
                || dir.dot(p.getViewVector(1)) < .999
                || distance < -1 || distance > ServerConfig.current().maxDistance()) {
            return;
        }
        samples.put(p.getUUID(), new Sample(p.serverLevel(), eye, dir, distance, tick));
    }

    /**
     * A sample older than 12 ticks or with a negative distance, which receive accepts down to -1,
     * yields no target.
     */
    public static Vec3 target(ServerPlayer p) {
        Sample s = samples.get(p.getUUID());
        if (s == null || s.level != p.serverLevel()
                || p.serverLevel().getGameTime() - s.tick > 12
                || s.distance < 0 || s.eye.distanceToSqr(p.getEyePosition()) > 4
                || s.direction.dot(p.getViewVector(1)) < .999) {
            return null;
        }
        Vec3 target = s.eye.add(s.direction.scale(s.distance));
        return target.distanceToSqr(p.getEyePosition())
                <= Math.pow(ServerConfig.current().maxDistance(), 2) ? target : null;
    }

    public static void prune(MinecraftServer server) {
        samples.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
    }

    public static void remove(UUID id) {
        samples.remove(id);
    }

    public static void clear() {
        samples.clear();
    }
}
