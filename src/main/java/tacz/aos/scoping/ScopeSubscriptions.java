/*
 * Decides, on a staggered server-tick schedule, which entities each scoped player may see through
 * the scope, and keeps one lease per player recording that target set. The tick handler skips or
 * clears ineligible players; select builds a candidate list from a padded view cone, and replace
 * stores the new lease, updates entity trackers and sends the poses to the client. Per-player
 * observation maps let targets that briefly leave the cone stay subscribed. authorized and repair
 * read the lease to validate client requests, and the event handlers drop state on logout,
 * dimension change, level unload and server stop.
 */
package tacz.aos.scoping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.bundle.PacketAndPayloadAcceptor;

import tacz.aos.TaczArtOfSniping;
import tacz.aos.compat.tacz.TaczBridge;
import tacz.aos.config.ServerConfig;
import tacz.aos.mixin.ChunkMapAccessor;
import tacz.aos.mixin.TrackedEntityAccessor;
import tacz.aos.network.ScopeEntityRepairPayload;
import tacz.aos.network.ScopeTargetsPayload;

public final class ScopeSubscriptions {
    public static final ScopeSubscriptions INSTANCE = new ScopeSubscriptions();
    /**
     * Current lease per player UUID; a missing entry makes the tick handler select on the very
     * next tick instead of waiting for the player's staggered slot.
     */
    private final Map<UUID, Lease> leases = new HashMap<>();
    /**
     * Per player: entity UUID to the last tick that entity was inside the cone. It is pruned to
     * the current targets in replace, so it only ever holds subscribed entities.
     */
    private final Map<UUID, Map<UUID, Long>> lastInView = new HashMap<>();
    /**
     * Per player: entity UUIDs whose retention has been taken over by ScopeActivity. Once listed,
     * the time-based grace from lastInView no longer keeps them.
     */
    private final Map<UUID, Set<UUID>> regionObserved = new HashMap<>();
    /**
     * Per player: tick of the last accepted repair request, used to rate-limit repair; entries
     * older than 100 ticks are pruned each tick.
     */
    private final Map<UUID, Long> repairAttempts = new HashMap<>();
    /**
     * Server tick counter shared by the retention and rate-limit checks; it restarts at 0 when the
     * server stops.
     */
    private long tick;

    private ScopeSubscriptions() {
    }

    @SubscribeEvent
    public void tick(ServerTickEvent.Post event) {
        tick++;
        // Stale entries are dropped so the map does not grow with players who stopped sending
        // repairs.
        repairAttempts.values().removeIf(when -> tick - when > 100);
        ScopeRangefinder.beginTick();
        var players = new ArrayList<>(event.getServer().getPlayerList().getPlayers());
        ScopeOcclusion.beginTick(tick, players.stream().map(Entity::getUUID).collect(Collectors.toSet()));
        if (!players.isEmpty()) {
            // Rotates the processing order once per interval, so no player is always first when
            // the shared helpers are called. Example: interval 4, tick 9, 3 players gives (9/4)%3
            // = 2.
            Collections.rotate(players, (int) ((tick / ServerConfig.current().scopeRendering().intervalTicks())
                    % players.size()));
        }
        for (var player : players) {
            var settings = ServerConfig.current();
            var decision = TaczBridge.evaluate(player);
            var lease = leases.get(player.getUUID());
            // Ineligible players are cleared only if they hold a lease, so idle players cost
            // nothing per tick.
            if (!settings.available() || !settings.scopeRendering().enabled() || !decision.eligible()) {
                if (lease != null) {
                    replace(player, List.of());
                    ScopeBlockTargets.clear(player);
                }
                continue;
            }
            // A lease from another level is emptied before reselecting, so trackers in the old
            // level release the player.
            if (lease != null && lease.level != player.serverLevel()) {
                replace(player, List.of());
            }
            // Staggers refreshes by entity id. Example: interval 5, id 12, tick 3 gives (3+12) mod
            // 5 = 0, so this player refreshes on ticks 3, 8, 13 and so on.
            if (lease == null || Math.floorMod(tick + player.getId(),
                    settings.scopeRendering().intervalTicks()) == 0) {
                var selected = select(player, decision.zoom());
                ScopeRangefinder.update(player, selected);
                ScopeActivity.INSTANCE.update(player, selected);
                replace(player, selected);
                ScopeBlockTargets.send(player, decision.zoom(), selected.size());
            }
        }
    }

    /**
     * Returns at most maxTrackedEntities entities ordered by closeness to the crosshair.
     * Candidates are visited in order (previous targets, then activity regions, then the full
     * search box), so the maxCandidates budget favours keeping current targets.
     */
    public List<Entity> select(ServerPlayer player, double zoom) {
        if (!Double.isFinite(zoom) || zoom <= 0) {
            return List.of();
        }
        var level = player.serverLevel();
        var settings = ServerConfig.current();
        var config = settings.scopeRendering();
        var start = player.getEyePosition();
        var direction = player.getViewVector(1);
        var distance = settings.maxDistance();
        var end = start.add(direction.scale(distance));
        var threshold = ScopeViews.INSTANCE.halfAngle(player, zoom);
        // Already-tracked targets get a wider cone before being dropped, to avoid flicker at the edge.
        var acquireAngle = ScopeCone.padded(threshold, ScopeCone.ACQUIRE_PADDING);
        var releaseAngle = ScopeCone.padded(threshold, ScopeCone.RELEASE_PADDING);
        var previous = leases.get(player.getUUID());
        // Previous targets from another level are ignored, so no entity is treated as retained
        // across dimensions.
        var previousTargets = previous != null && previous.level == level ? previous.targets : Map.<Integer, UUID>of();
        var observations = lastInView.computeIfAbsent(player.getUUID(), ignored -> new HashMap<>());
        var authoritativeRegions = regionObserved.computeIfAbsent(player.getUUID(), ignored -> new HashSet<>());
        // The search box covers the ray widened by the release cone's radius at full distance plus
        // a 4-block margin. Example: distance 256 and release angle 0.01 rad gives 256 x 0.01 + 4,
        // about 6.56 blocks.
        var searchRadius = distance * Math.tan(releaseAngle) + 4;
        var search = new AABB(start, end).inflate(searchRadius);
        var candidates = new ArrayList<Entity>();
        // Array so the lambdas below can increment the count of entities examined against
        // maxCandidates.
        var checked = new int[] {0};
        var seen = new HashSet<Integer>();
        Consumer<Entity> consider = entity -> {
            var bounds = entity.getBoundingBox();
            var delta = bounds.getCenter().subtract(start);
            // Retention needs both id and UUID to match, so a reused entity id does not inherit
            // the wider release cone.
            var retained = entity.getUUID().equals(previousTargets.get(entity.getId()));
            var angle = retained ? releaseAngle : acquireAngle;
            if (entity == player || !entity.isAlive() || entity.isRemoved()
                    || entity.isInvisibleTo(player) || !entity.broadcastToPlayer(player) || entity.isSpectator()
                    || delta.lengthSqr() > distance * distance) {
                return;
            }
            // Entities in chunks that are not loaded right now are skipped.
            if (level.getChunkSource().getChunkNow(entity.chunkPosition().x, entity.chunkPosition().z) == null) return;
            if (ScopeCone.containsAtAngle(delta.x, delta.y, delta.z, direction.x, direction.y, direction.z,
                    ScopeCone.radius(bounds.getXsize(), bounds.getYsize(), bounds.getZsize()), distance, angle)) {
                observations.put(entity.getUUID(), tick);
            }
            // ScopeActivity may vouch for a target outside the cone; once it does, the entity is
            // marked authoritative for the rest of the lease.
            var activeObservation = ScopeActivity.INSTANCE.retainsObservation(player, entity);
            if (activeObservation) {
                authoritativeRegions.add(entity.getUUID());
            }
            var lastSeen = observations.get(entity.getUUID());
            // Accepts entities inside the cone. A retained target also passes if activity still
            // vouches for it, or if it is not authoritative and was last in the cone fewer than
            // retentionTicks ago.
            if (ScopeCone.containsAtAngle(delta.x, delta.y, delta.z, direction.x, direction.y, direction.z,
                    ScopeCone.radius(bounds.getXsize(), bounds.getYsize(), bounds.getZsize()), distance, angle)
                    || retained && (activeObservation || !authoritativeRegions.contains(entity.getUUID())
                    && lastSeen != null && tick - lastSeen < settings.activity().retentionTicks())) {
                candidates.add(entity);
            }
        };
        // Previous targets are checked first and marked seen, so the region scans below skip them.
        for (var id : previousTargets.keySet()) {
            if (checked[0] >= config.maxCandidates()) {
                break;
            }
            var entity = level.getEntity(id);
            if (entity != null && seen.add(id)) {
                checked[0]++;
                consider.accept(entity);
            }
        }
        Consumer<AABB> scan = bounds -> level.getEntities().get(EntityTypeTest.forClass(Entity.class), bounds,
                entity -> {
                    if (!seen.add(entity.getId())) {
                        return AbortableIterationConsumer.Continuation.CONTINUE;
                    }
                    // Counts before considering, so the scan aborts on the first entity beyond the
                    // budget.
                    if (++checked[0] > config.maxCandidates()) {
                        return AbortableIterationConsumer.Continuation.ABORT;
                    }
                    consider.accept(entity);
                    return AbortableIterationConsumer.Continuation.CONTINUE;
                });
        // Activity regions are scanned only where they overlap the search box, before the full
        // box, so the budget reaches them first.
        for (var activeRegion : ScopeActivity.INSTANCE.observationBounds(player)) {
            if (checked[0] >= config.maxCandidates()) {
                break;
            }
            if (activeRegion.intersects(search)) {
                scan.accept(activeRegion.intersect(search));
            }
        }
        if (checked[0] < config.maxCandidates()) {
            scan.accept(search);
        }
        // Sorts by 1 minus the cosine of the angle to the view ray, then by distance, then by id,
        // so ties always resolve the same way.
        candidates.sort(Comparator
                .comparingDouble((Entity entity) -> {
                    var delta = entity.getBoundingBox().getCenter().subtract(start);
                    return 1 - delta.normalize().dot(direction);
                })
                .thenComparingDouble(player::distanceToSqr)
                .thenComparingInt(Entity::getId));
        return List.copyOf(candidates.stream().limit(settings.maxTrackedEntities()).toList());
    }

    /**
     * True only while the entity is in the player's current lease in the same level, is still
     * visible to the player, and rendering and eligibility still hold; repair relies on this
     * check.
     */
    public boolean authorized(ServerPlayer player, Entity entity) {
        var lease = leases.get(player.getUUID());
        return lease != null && lease.level == entity.level() && lease.level == player.serverLevel()
                && entity.getUUID().equals(lease.targets.get(entity.getId()))
                && entity.isAlive() && !entity.isRemoved() && entity.broadcastToPlayer(player)
                && !entity.isInvisibleTo(player) && ServerConfig.current().scopeRendering().enabled()
                && TaczBridge.evaluate(player).eligible();
    }

    public void replace(ServerPlayer player, List<? extends Entity> targets) {
        ScopeOcclusion.update(player, targets);
        // The old lease is removed first, so it is only put back through the condition further
        // down.
        var previous = leases.remove(player.getUUID());
        var level = player.serverLevel();
        // Insertion-ordered so the lease keeps the target order from select.
        var ids = new LinkedHashMap<Integer, UUID>();
        for (var target : targets) {
            ids.put(target.getId(), target.getUUID());
        }
        var observations = lastInView.get(player.getUUID());
        if (observations != null) {
            if (previous != null && previous.level != level) {
                // A level change voids every observation, because the old targets cannot be
                // retained across dimensions.
                observations.clear();
            }
            observations.keySet().retainAll(ids.values());
            if (observations.isEmpty()) {
                lastInView.remove(player.getUUID());
            }
        }
        var authoritativeRegions = regionObserved.get(player.getUUID());
        if (authoritativeRegions != null) {
            authoritativeRegions.retainAll(ids.values());
            if (authoritativeRegions.isEmpty() || previous != null && previous.level != level) {
                regionObserved.remove(player.getUUID());
            }
        }
        if (ServerConfig.current().diagnostics()
                && (previous == null ? !ids.isEmpty() : !previous.targets.equals(ids))) {
            TaczArtOfSniping.LOGGER.info("Scoped entity subscription for {}: {} targets in {}",
                    player.getGameProfile().getName(), ids.size(), level.dimension().location());
        }
        // An empty lease is still stored while the player is eligible, so the tick handler keeps
        // the staggered schedule instead of reselecting every tick.
        if (!ids.isEmpty() || ServerConfig.current().scopeRendering().enabled()
                && TaczBridge.evaluate(player).eligible()) {
            leases.put(player.getUUID(), new Lease(level, Map.copyOf(ids)));
        }
        if (previous != null) {
            for (var id : previous.targets.keySet()) {
                // Dropped targets are handed back to their trackers: removed outright after a
                // level change, otherwise updated in the same level.
                if (previous.level != level || !ids.containsKey(id)) {
                    var oldTracker = tracker(previous.level, id);
                    if (oldTracker == null) continue;
                    if (previous.level != level) {
                        oldTracker.tacz_aos$removePlayer(player);
                    } else {
                        oldTracker.tacz_aos$updatePlayer(player);
                    }
                }
            }
        }
        var poses = new ArrayList<ScopeTargetsPayload.Target>();
        for (var target : targets) {
            var tracker = tracker(level, target.getId());
            if (tracker == null) {
                continue;
            }
            tracker.tacz_aos$updatePlayer(player);
            // Entities whose position is not entity-ticking have their pending changes sent here,
            // so scoped targets outside ticking range still send updates.
            if (!level.isPositionEntityTicking(target.blockPosition())) {
                tracker.tacz_aos$serverEntity().sendChanges();
            }
            // Packs block light into bits 4 and up and sky light into bits 20 and up. Example:
            // block 12 and sky 15 give 192 | 15728640 = 15728832.
            var light = (level.getBrightness(LightLayer.BLOCK, target.blockPosition()) << 4)
                    | (level.getBrightness(LightLayer.SKY, target.blockPosition()) << 20);
            poses.add(new ScopeTargetsPayload.Target(target.getId(), target.getUUID(), target.getX(), target.getY(),
                    target.getZ(), target.getYRot(), target.getXRot(),
                    target.getYHeadRot(), target instanceof LivingEntity living ? living.yBodyRot : target.getYRot(),
                    light, !normallyTracked(player, target, tracker)));
        }
        // Sent even with no targets, so the client receives the empty set when the subscription
        // ends.
        PacketDistributor.sendToPlayer(player, new ScopeTargetsPayload(level.dimension().location(),
                ServerConfig.current().scopeRendering().intervalTicks(), poses));
    }

    public void repair(ServerPlayer player, ScopeEntityRepairPayload request) {
        var playerId = player.getUUID();
        var lastRequest = repairAttempts.get(playerId);
        if (lastRequest != null && tick - lastRequest < ScopeEntityRepairPayload.INTERVAL_TICKS) {
            return;
        }
        // The attempt is recorded before the request is validated, so rejected requests also use
        // up the interval.
        repairAttempts.put(playerId, tick);
        if (!request.dimension().equals(player.level().dimension().location())
                || !TaczBridge.evaluate(player).eligible()) {
            return;
        }
        var repairIds = new HashSet<Integer>();
        for (var requested : request.targets()) {
            // Duplicate ids in one request are handled once.
            if (repairIds.add(requested.id())) {
                var target = player.serverLevel().getEntity(requested.id());
                if (target != null && target.getUUID().equals(requested.uuid()) && authorized(player, target)) {
                    var accessor = tracker(player.serverLevel(), target.getId());
                    if (accessor == null) continue;
                    // If this player's connection is not yet in the tracker's seenBy, the tracker
                    // is updated and no resend is needed; otherwise the pairing packets are
                    // collected and sent as one bundle.
                    if (!accessor.tacz_aos$seenBy().contains(player.connection)) {
                        accessor.tacz_aos$updatePlayer(player);
                        continue;
                    }
                    var packets = new ArrayList<Packet<? super ClientGamePacketListener>>();
                    accessor.tacz_aos$serverEntity().sendPairingData(player, new PacketAndPayloadAcceptor<>(packets::add));
                    player.connection.send(new ClientboundBundlePacket(packets));
                }
            }
        }
    }

    /**
     * Target counts as normally visible when its horizontal distance is within the smaller of the
     * tracker's range and the view distance in blocks, and its chunk is tracked for the player.
     * Example: view distance 10 gives 160 blocks, so a tracker range of 80 limits it to 80.
     */
    private static boolean normallyTracked(ServerPlayer player, Entity target, TrackedEntityAccessor tracker) {
        var chunkMap = (ChunkMapAccessor) player.serverLevel().getChunkSource().chunkMap;
        var delta = target.position().subtract(player.position());
        var effectiveRange = Math.min(tracker.tacz_aos$effectiveRange(),
                chunkMap.tacz_aos$viewDistance(player) * 16);
        return delta.x * delta.x + delta.z * delta.z <= effectiveRange * effectiveRange
                && chunkMap.tacz_aos$isChunkTracked(player, target.chunkPosition().x, target.chunkPosition().z);
    }

    /**
     * Looks up the chunk map's tracker for the entity id; callers handle a null result by skipping
     * the entity.
     */
    public static TrackedEntityAccessor tracker(ServerLevel level, int targetId) {
        var chunkMap = (ChunkMapAccessor) level.getChunkSource().chunkMap;
        return (TrackedEntityAccessor) chunkMap.tacz_aos$trackers().get(targetId);
    }

    public int count(ServerPlayer player) {
        var lease = leases.get(player.getUUID());
        return lease == null ? 0 : lease.targets.size();
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops every per-player map entry, so a player who rejoins starts with no lease,
        // observations or repair cooldown.
        leases.remove(event.getEntity().getUUID());
        lastInView.remove(event.getEntity().getUUID());
        regionObserved.remove(event.getEntity().getUUID());
        repairAttempts.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Replacing with an empty list releases the old level's trackers and sends an empty
            // target set to the client.
            replace(player, List.of());
            ScopeBlockTargets.clear(player);
        }
    }

    @SubscribeEvent
    public void unload(LevelEvent.Unload event) {
        // Only leases are dropped here; observation maps are cleared on the player's next replace
        // after the level change.
        leases.values().removeIf(lease -> lease.level == event.getLevel());
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        leases.clear();
        lastInView.clear();
        regionObserved.clear();
        repairAttempts.clear();
        ScopeOcclusion.clear();
        tick = 0;
    }

    /**
     * The UUID for each id lets lookups reject an entity that has reused the id of a former
     * target.
     */
    private record Lease(ServerLevel level, Map<Integer, UUID> targets) {
    }
}
