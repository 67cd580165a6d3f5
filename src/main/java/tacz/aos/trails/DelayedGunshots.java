/*
 * Replaces a player's third-person gunshot sound with a delayed copy for each listener. accepted()
 * marks a shooter's shot for the current game tick; replace(), called in that same tick, uses up
 * the mark, sends the normal sound only to close listeners and queues timed arrivals for players
 * farther away but still in range. Each level tick then calls deliver(), which sends due arrivals
 * as distant gunshot payloads, drops stale marks and late arrivals, and forgets the level once
 * nothing is left. Logout and dimension changes remove a player's queued arrivals, and level
 * unload or server stop drops the state outright.
 */
package tacz.aos.trails;

import com.tacz.guns.network.message.ServerMessageSound;
import com.tacz.guns.sound.SoundManager;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import tacz.aos.config.ServerConfig;
import tacz.aos.network.DistantGunshotPayload;

public final class DelayedGunshots {
    public static final DelayedGunshots INSTANCE = new DelayedGunshots();

    /**
     * Per-level cap on queued arrivals; replace() stops queuing further listeners once it is
     * reached.
     */
    public static final int MAX_PENDING = 4_096;
    /**
     * Limits the work in one deliver() call; arrivals that are dropped count toward it too, and
     * due arrivals left over wait for the next call.
     */
    public static final int MAX_DELIVERIES_PER_TICK = 64;

    /**
     * Records which gun a shooter fired on which game tick; a shooter has at most one mark, and a
     * later accepted() overwrites it.
     */
    private record Mark(long tick, ResourceLocation gun) {
    }

    private record Arrival(long tick, ServerPlayer listener, Vec3 origin, float volume, float pitch) {
    }

    private static final class State {
        final Map<UUID, Mark> accepted = new HashMap<>();
        /**
         * Ordered by arrival tick, so peek() always yields the earliest due arrival.
         */
        final PriorityQueue<Arrival> pending = new PriorityQueue<>(Comparator.comparingLong(Arrival::tick));
    }

    /**
     * Keyed by level identity; an entry is created by accepted() and removed once deliver() finds
     * it empty.
     */
    private final Map<ServerLevel, State> levels = new IdentityHashMap<>();

    private DelayedGunshots() {
    }

    public void accepted(ServerLevel level, UUID shooter, ResourceLocation gun) {
        if (ServerConfig.distantGunshots().enabled()) {
            levels.computeIfAbsent(level, ignored -> new State()).accepted.put(shooter, new Mark(level.getGameTime(), gun));
        }
    }

    /**
     * Returns true only when a mark exists from this same tick and for this gun; the mark is then
     * used up, so a second call for the same shot returns false. Every false return leaves the
     * queue and all listeners untouched.
     */
    public boolean replace(
            LivingEntity shooter,
            int nativeDistance,
            ResourceLocation gun,
            ResourceLocation display,
            String name,
            float volume,
            float pitch
    ) {
        if (!(shooter instanceof ServerPlayer) || !(shooter.level() instanceof ServerLevel level)) {
            return false;
        }
        if (!SoundManager.SHOOT_3P_SOUND.equals(name) && !SoundManager.SILENCE_3P_SOUND.equals(name)) {
            return false;
        }

        var config = ServerConfig.distantGunshots();
        var state = levels.get(level);
        var mark = state == null ? null : state.accepted.get(shooter.getUUID());
        if (!config.enabled() || mark == null || mark.tick != level.getGameTime() || !mark.gun.equals(gun)) {
            return false;
        }
        state.accepted.remove(shooter.getUUID());

        var origin = shooter.getEyePosition();
        var nativeMessage = new ServerMessageSound(shooter.getId(), gun, display, name, volume, pitch, nativeDistance);
        var pos = shooter.blockPosition();
        // Nearby listeners still hear the regular sound right away
        for (var listener : level.getChunkSource().chunkMap.getPlayers(new ChunkPos(pos), false)) {
            // Native range is measured from the listener's position to the shooter's block corner,
            // while the near cutoff uses eye positions; listeners inside native range but past
            // minDistance get nothing here and are queued below if within maxDistance.
            if (listener != shooter && listener.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) < (double) nativeDistance * nativeDistance) {
                if (listener.getEyePosition().distanceTo(origin) < config.minDistance()) {
                    PacketDistributor.sendToPlayer(listener, nativeMessage);
                }
            }
        }

        // A maxDistance of zero falls back to the general config's maxDistance.
        var maxDistance = config.maxDistance() == 0 ? ServerConfig.current().maxDistance() : config.maxDistance();
        // Silenced shots start at a fifth of the gain; e.g. volume 1, silenced, heard 256 blocks
        // away gives about 0.2 × 0.61 ≈ 0.12.
        double gain = config.volume() * (SoundManager.SILENCE_3P_SOUND.equals(name) ? 0.2 : 1);

        // Farther listeners get the shot once the sound would have travelled to them
        for (var listener : level.players()) {
            // With 4,096 arrivals queued, the remaining listeners for this shot are skipped, but
            // the shot still returns true.
            if (state.pending.size() >= MAX_PENDING) {
                break;
            }
            if (listener == shooter || !listener.isAlive() || listener.isSpectator()) {
                continue;
            }

            double distance = listener.getEyePosition().distanceTo(origin);
            if (distance < config.minDistance() || distance > maxDistance) {
                continue;
            }

            state.pending.add(new Arrival(
                    level.getGameTime() + GunshotAcoustics.delayTicks(distance, config.speed()),
                    listener,
                    origin,
                    GunshotAcoustics.volume(distance, gain),
                    Math.clamp(pitch, 0.8f, 1.2f)
            ));
        }
        return true;
    }

    @SubscribeEvent
    public void tick(LevelTickEvent.Post event) {
        // Nothing is delivered while the tick rate manager reports the level is not running
        // normally.
        if (event.getLevel() instanceof ServerLevel level && level.tickRateManager().runsNormally()) {
            deliver(level, level.getGameTime());
        }
    }

    public void deliver(ServerLevel level, long now) {
        var state = levels.get(level);
        if (state == null) {
            return;
        }
        // Turning the feature off discards the level's whole state at its next delivery, queued
        // arrivals included.
        if (!ServerConfig.distantGunshots().enabled()) {
            levels.remove(level);
            return;
        }

        // Marks only live for their own tick, because replace() needs an exact tick match.
        state.accepted.values().removeIf(mark -> mark.tick < now);
        // Snapshot of the players currently in this level, used to skip listeners who have left.
        var listeners = new HashSet<>(level.players());
        // Stops after 64 removals, on an empty queue, or at the first arrival still in the future.
        for (int delivered = 0; delivered < MAX_DELIVERIES_PER_TICK && !state.pending.isEmpty() && state.pending.peek().tick <= now; delivered++) {
            var arrival = state.pending.remove();
            var listener = arrival.listener;
            // Arrivals more than a second late are dropped
            if (now - arrival.tick <= 20 && listeners.contains(listener) && listener.isAlive()
                    && !listener.isSpectator() && listener.serverLevel() == level) {
                PacketDistributor.sendToPlayer(listener, new DistantGunshotPayload(
                        level.dimension().location(),
                        arrival.origin.x,
                        arrival.origin.y,
                        arrival.origin.z,
                        arrival.volume,
                        arrival.pitch
                ));
            }
        }

        if (state.accepted.isEmpty() && state.pending.isEmpty()) {
            levels.remove(level);
        }
    }

    /**
     * Matches by UUID, so arrivals held under an older player object for the same player are
     * removed as well.
     */
    private void cancel(UUID listener) {
        for (var state : levels.values()) {
            state.pending.removeIf(arrival -> arrival.listener.getUUID().equals(listener));
        }
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        cancel(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        cancel(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void unload(LevelEvent.Unload event) {
        // Removes by identity; that level's queued arrivals are discarded without being sent.
        levels.remove(event.getLevel());
    }

    @SubscribeEvent
    public void stop(ServerStoppedEvent event) {
        levels.clear();
    }
}
