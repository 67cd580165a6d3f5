/*
 * Runs scoped shots for one server level on a scheduler of its own instead of the bullet's native
 * tick. admit checks a freshly spawned, never-ticked plain kinetic bullet and queues a Flight,
 * which raises the bullet's life and takes a ScopeActivity lease. tick moves pending flights into
 * the active set and steps each one through TargetBallistics between the entity tick events. A
 * flight ends when advance returns a reason string; its lease is then closed and the reason is
 * counted. Each step's segment is batched per viewer into ShotTrailsPayloads, and each observer
 * gets at most one NearMissPayload per flight.
 */
package tacz.aos.ballistics;

import com.tacz.guns.entity.EntityKineticBullet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.network.PacketDistributor;

import tacz.aos.TaczArtOfSniping;
import tacz.aos.compat.tacz.TaczBridge;
import tacz.aos.config.ServerConfig;
import tacz.aos.mixin.ChunkMapAccessor;
import tacz.aos.mixin.KineticBulletAccessor;
import tacz.aos.network.NearMissPayload;
import tacz.aos.network.ShotTrailsPayload;
import tacz.aos.scoping.ScopeActivity;
import tacz.aos.trails.DelayedGunshots;
import tacz.aos.trails.TrailAudience;
import tacz.aos.trails.TrailSegment;

public final class LocalBallistics {
    public enum Admission { ACCEPTED, DISABLED, UNSUPPORTED, CAPACITY, ALREADY_REGISTERED }
    /**
     * lastTermination holds the reason string of the most recently finished flight, or "none".
     */
    public record Status(int active, long accepted, long finished, long rangeLimited, long lifetimeLimited, long blocked, String lastTermination) {
        /**
         * Used for levels that have no scheduler yet: the lifetime and blocked counters are zero
         * and the reason is "none".
         */
        public Status(int active, long accepted, long finished, long rangeLimited) {
            this(active, accepted, finished, rangeLimited, 0, 0, "none");
        }
    }

    /**
     * heardBy holds observers who already got a near miss or were crossed by the path, so each is
     * handled at most once per flight. traveled is checked against maxDistance and ticks against
     * maxFlightTicks. visualStart and visualEnd hold this tick's segment.
     */
    private static final class Flight {
        final EntityKineticBullet bullet; final TaczBridge.ShotContext context; final ServerConfig.Ballistics limits;
        final ScopeActivity.FlightLease lease; final TargetFlightBoundary boundary = new TargetFlightBoundary();
        final Set<UUID> heardBy = new HashSet<>();
        final int originalLife; final int installedLife; double traveled; int ticks; Vec3 visualStart; Vec3 visualEnd; float visualSpeed;
        /**
         * With extendLifetime set, life becomes at least maxFlightTicks + 1 (life 100 with a
         * maximum of 200 gives 201), so native life expiry cannot end the shot before the
         * scheduler's timeout. The original value is kept so it can be restored later.
         */
        Flight(EntityKineticBullet bullet, TaczBridge.ShotContext context, ServerConfig.Ballistics limits) { this.bullet = bullet; this.context = context; this.limits = limits; KineticBulletAccessor fields = (KineticBulletAccessor) bullet; originalLife = fields.tacz_aos$getLife(); installedLife = limits.extendLifetime() ? Math.max(originalLife, limits.maxFlightTicks() + 1) : originalLife; fields.tacz_aos$setLife(installedLife); lease = ScopeActivity.INSTANCE.retainForShot(bullet, bullet.getOwner(), limits.maxFlightTicks(), limits.maxDistance()); }
    }

    private final ServerLevel level;
    /**
     * Keyed by bullet UUID; insertion order fixes the order in which flights are stepped and their
     * trails batched.
     */
    private final Map<UUID, Flight> active = new LinkedHashMap<>();
    /**
     * New flights wait here until the start of the next tick, so admitting a bullet never changes
     * the map being iterated.
     */
    private final ArrayDeque<Flight> pending = new ArrayDeque<>();
    private long accepted; private long finished; private long rangeLimited; private long lifetimeLimited; private long blocked; private String lastTermination = "none";

    public LocalBallistics(ServerLevel level) { this.level = level; }

    public Admission admit(EntityKineticBullet bullet, TaczBridge.ShotContext context, ServerConfig.Ballistics limits) {
        if (!limits.enabled()) return Admission.DISABLED;
        // Requires the exact EntityKineticBullet class with no subclass, eligibility at fire time,
        // plain kinetic parameters and flags, this level, not removed, and tickCount 0.
        if (bullet.getClass() != EntityKineticBullet.class || !context.eligibilityAtFire().eligible() || !context.parameters().isPlainKinetic() || !plainKinetic(bullet) || bullet.level() != level || bullet.isRemoved() || bullet.tickCount != 0) return Admission.UNSUPPORTED;
        // A bullet that the level already resolves by UUID is refused.
        if (level.getEntity(bullet.getUUID()) != null) return Admission.ALREADY_REGISTERED;
        // Admitting the same bullet twice reports ACCEPTED without queuing a second Flight.
        if (active.containsKey(bullet.getUUID()) || pending.stream().anyMatch(f -> f.bullet == bullet)) return Admission.ACCEPTED;
        // Capacity counts active and pending flights together: with a limit of 32, 31 active plus
        // 1 pending refuses the next bullet.
        if (active.size() + pending.size() >= limits.maxActiveBullets()) return Admission.CAPACITY;
        pending.add(new Flight(bullet, context, limits));
        DelayedGunshots.INSTANCE.accepted(level, context.shooterId(), ResourceLocation.parse(context.eligibilityAtFire().gunId()));
        accepted++;
        return Admission.ACCEPTED;
    }

    public void tick() {
        Map<Viewer, List<TrailSegment>> visuals = new LinkedHashMap<>();
        while (!pending.isEmpty()) { Flight flight = pending.remove(); active.put(flight.bullet.getUUID(), flight); }
        Iterator<Flight> iterator = active.values().iterator();
        while (iterator.hasNext()) {
            Flight flight = iterator.next();
            String termination;
            boolean terminal;
            // On failure the lease is closed before rethrowing; the rest of this tick, including
            // trail sends, is abandoned.
            try { termination = advance(flight); terminal = termination != null; } catch (RuntimeException | Error failure) { flight.lease.close(); throw failure; }
            // Terminal flights are still collected so their last segment goes out with the
            // terminal flag.
            collectVisual(flight, terminal, visuals);
            if (termination != null) {
                // "lifetime" and "timeout" both count as lifetime-limited and "BLOCK" counts as
                // blocked; range limits are counted inside advance.
                flight.lease.close(); iterator.remove(); finished++; lastTermination = termination; if ("lifetime".equals(termination) || "timeout".equals(termination)) lifetimeLimited++; if ("BLOCK".equals(termination)) blocked++;
                if (ServerConfig.current().diagnostics()) TaczArtOfSniping.LOGGER.info("Scoped shot {} ended: {}, ticks={}, distance={}", flight.bullet.getUUID(), termination, flight.ticks, flight.traveled);
            }
        }
        // Sent after every flight has stepped, so each viewer gets one packet per tick for this
        // level, capped at MAX_SEGMENTS.
        visuals.forEach((viewer, segments) -> PacketDistributor.sendToPlayer(viewer.player(), new ShotTrailsPayload(level.dimension().location(), viewer.localOnly(), segments)));
    }

    private void collectVisual(Flight flight, boolean terminal, Map<Viewer, List<TrailSegment>> batches) {
        // A missing segment means this tick produced no movement. A terminal flight that has
        // stepped at least once gets a zero-length segment at its current position so clients
        // still see the end; otherwise nothing is sent.
        if (flight.visualStart == null || flight.visualEnd == null) {
            if (!terminal || flight.ticks == 0) return;
            flight.visualStart = flight.visualEnd = flight.bullet.position(); flight.visualSpeed = 0;
        }
        Vec3 start = flight.visualStart; Vec3 end = flight.visualEnd;
        TrailSegment segment;
        try {
            segment = new TrailSegment(flight.bullet.getId(), flight.ticks, start.x, start.y, start.z, end.x, end.y, end.z, flight.visualSpeed, terminal);
        } catch (IllegalArgumentException ignored) { return; }
        ServerPlayer shooter = level.getServer().getPlayerList().getPlayer(flight.context.shooterId());
        // The shooter gets the whole, unclipped segment with localOnly false, and only while in
        // this level.
        if (shooter != null && shooter.serverLevel() == level) append(batches, new Viewer(shooter, false), List.of(segment));
        ChunkMapAccessor map = (ChunkMapAccessor) level.getChunkSource().chunkMap;
        for (ServerPlayer observer : level.players()) {
            if (observer.getUUID().equals(flight.context.shooterId()) || !observer.isAlive() || observer.isSpectator()) continue;
            // The radius is view distance plus two chunks, in blocks: a view distance of 10 gives
            // 192. Observers outside the segment's XZ box grown by that much are skipped.
            double radius = (map.tacz_aos$viewDistance(observer) + 2) * 16.0;
            if (observer.getX() < Math.min(start.x, end.x) - radius || observer.getX() > Math.max(start.x, end.x) + radius || observer.getZ() < Math.min(start.z, end.z) - radius || observer.getZ() > Math.max(start.z, end.z) + radius) continue;
            Viewer viewer = new Viewer(observer, true);
            // Each other observer gets the segment clipped to chunks its client tracks, marked
            // localOnly; once its batch is full, further pieces are dropped.
            if (!batches.containsKey(viewer) || batches.get(viewer).size() < ShotTrailsPayload.MAX_SEGMENTS) append(batches, viewer, TrailAudience.clip(segment, (x, z) -> map.tacz_aos$isChunkTracked(observer, x, z)));
            if (flight.heardBy.contains(observer.getUUID())) continue;
            // An observer the segment starts inside or passes through is marked as heard and gets
            // no near-miss packet.
            if (observer.getBoundingBox().contains(start) || observer.getBoundingBox().clip(start, end).isPresent()) { flight.heardBy.add(observer.getUUID()); continue; }
            Vec3 ear = observer.getEyePosition();
            TrailAudience.Pass pass = TrailAudience.nearMiss(segment, ear.x, ear.y, ear.z);
            // Floor division keeps negative coordinates right: x = -0.5 falls in chunk -1, not 0.
            if (pass != null && map.tacz_aos$isChunkTracked(observer, (int) Math.floor(pass.x() / 16.0), (int) Math.floor(pass.z() / 16.0))) {
                flight.heardBy.add(observer.getUUID());
                PacketDistributor.sendToPlayer(observer, new NearMissPayload(level.dimension().location(), pass.x(), pass.y(), pass.z(), pass.volume()));
            }
        }
    }

    private static void append(Map<Viewer, List<TrailSegment>> batches, Viewer viewer, List<TrailSegment> pieces) {
        // An empty clip adds no map entry, so no empty payload is sent to that viewer.
        if (pieces.isEmpty()) return;
        List<TrailSegment> batch = batches.computeIfAbsent(viewer, ignored -> new ArrayList<>());
        for (TrailSegment piece : pieces) { if (batch.size() >= ShotTrailsPayload.MAX_SEGMENTS) break; batch.add(piece); }
    }

    private String advance(Flight flight) {
        // Cleared first so collectVisual can tell whether this call produced any movement.
        flight.visualEnd = null; flight.visualStart = null; EntityKineticBullet bullet = flight.bullet;
        // The bullet is back in the level's entity list, so it ticks natively again.
        if (level.getEntity(bullet.getUUID()) == bullet) {
            // The original life is put back only if it still equals the installed value, so a life
            // changed by other code is kept.
            KineticBulletAccessor fields = (KineticBulletAccessor) bullet; if (fields.tacz_aos$getLife() == flight.installedLife) fields.tacz_aos$setLife(flight.originalLife);
            return "native_ownership_restored";
        }
        Entity owner = bullet.getOwner();
        // A bullet removed by other code ends the flight without another discard.
        if (bullet.isRemoved()) return "native_removed";
        if (!plainKinetic(bullet)) return stop(bullet, "unsupported_ammunition_changed");
        if (owner == null || !owner.isAlive() || owner.isRemoved() || owner.level() != level) return stop(bullet, "owner_unavailable");
        // The check uses the value before incrementing: with a limit of 200, steps 0–199 run and
        // the next call stops the shot.
        if (flight.ticks++ >= flight.limits.maxFlightTicks()) return stop(bullet, "timeout");
        bullet.setOldPosAndRot();
        bullet.tickCount++;
        // A canceled pre-tick event skips this step but keeps the flight, and the skipped tick
        // still counts toward the timeout.
        if (EventHooks.fireEntityTickPre(bullet).isCanceled()) return null;
        if (bullet.isRemoved()) return "removed_by_tick_event";
        if (!plainKinetic(bullet)) return stop(bullet, "unsupported_ammunition_changed");
        flight.visualStart = bullet.position(); flight.visualSpeed = (float) bullet.getDeltaMovement().length();
        // The bullet is bound for ScopedDeathMessages while damage is dealt. The step may cover
        // only the distance left (maxDistance − traveled), and collisions are limited to the
        // lease's bounds.
        TargetBallistics.Step step = ScopedDeathMessages.duringShot(bullet, () -> TargetBallistics.tick(level, bullet, flight.limits.maxDistance() - flight.traveled, new TargetCollisionSource(level, flight.lease.bounds()), flight.boundary));
        flight.visualEnd = bullet.position();
        // The post-tick event fires even when the step ended the shot.
        EventHooks.fireEntityTickPost(bullet); flight.traveled += step.distance();
        if ("RANGE_LIMIT".equals(step.termination())) rangeLimited++;
        if (step.termination() != null) return step.termination();
        return bullet.isRemoved() ? "removed_by_tick_event" : null;
    }

    /**
     * Discards the bullet and passes the reason through, so callers can return both in one
     * expression.
     */
    private static String stop(EntityKineticBullet bullet, String reason) { bullet.discard(); return reason; }
    private static boolean plainKinetic(EntityKineticBullet bullet) { KineticBulletAccessor fields = (KineticBulletAccessor) bullet; return !fields.tacz_aos$isExplosive() && !fields.tacz_aos$ignitesEntities() && !fields.tacz_aos$ignitesBlocks(); }
    /**
     * The active count includes pending flights.
     */
    public Status status() { return new Status(active.size() + pending.size(), accepted, finished, rangeLimited, lifetimeLimited, blocked, lastTermination); }
    /**
     * Every bullet is discarded and every lease released, without counting any of these as
     * finished.
     */
    public void clear() { active.values().forEach(f -> { f.lease.close(); f.bullet.discard(); }); pending.forEach(f -> { f.lease.close(); f.bullet.discard(); }); active.clear(); pending.clear(); }
    /**
     * localOnly is part of equality: the shooter is always false and observers are always true, so
     * each player has a single batch.
     */
    private record Viewer(ServerPlayer player, boolean localOnly) { }
}
