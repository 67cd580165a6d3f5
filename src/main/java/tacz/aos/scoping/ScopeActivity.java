/*
 * Keeps chunk regions around players' scoped aim points loaded through region tickets until those
 * chunks reach entity ticking. Each server tick advances a private clock, expires owners, flight
 * holds and timed-out regions, and passes stable aims from ScopeAim to consider. consider
 * refreshes, joins or admits a region after throttle, budget and chunk-generation checks. update
 * runs a time-budgeted impact prediction and extends ownership when the hit lands in an owned
 * region. Bullets hold regions through FlightLease, and cores counts how many regions cover each
 * chunk, so each chunk's ticket is added and removed exactly once.
 */
package tacz.aos.scoping;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ChunkLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import tacz.aos.TaczArtOfSniping;
import tacz.aos.ballistics.TargetCollisionSource;
import tacz.aos.compat.tacz.BallisticPreview;
import tacz.aos.compat.tacz.TaczBridge;
import tacz.aos.config.ServerConfig;
import tacz.aos.terrain.GeneratedChunks;

public final class ScopeActivity {
    public static final ScopeActivity INSTANCE = new ScopeActivity();
    /**
     * Each core chunk gets one ticket whose value is that chunk; the comparator orders values by
     * their packed long.
     */
    private static final TicketType<ChunkPos> TICKET = TicketType.create(
            "tacz_aos_scope_activity", Comparator.comparingLong(ChunkPos::toLong));

    /**
     * Chunk coordinates within a level; record equality makes it usable as a key in cores and in
     * footprint sets.
     */
    private record Address(ServerLevel level, int x, int z) {
    }

    /**
     * Centre chunk plus radius, covering (2*radius+1)^2 core chunks; the same centre with another
     * configured radius is a different key.
     */
    private record Key(ServerLevel level, int x, int z, int radius) {
    }

    private record View(Vec3 eye, Vec3 direction) {
    }

    /**
     * The deadline is in clock ticks; tick drops the hold once the clock passes it or the shooter
     * leaves the level.
     */
    private record FlightHold(UUID owner, long deadline) {
    }

    /**
     * owners maps each player to the clock tick their retention expires; views keeps the eye and
     * direction from each player's last admission or refresh for the stillness test in tick;
     * flights is keyed by bullet UUID; ready is recomputed every tick.
     */
    private static final class Region {
        final Key key;
        /**
         * Clock tick at admission, compared with loadTimeoutTicks while the region is not ready.
         */
        final long started;
        final Map<UUID, Long> owners = new HashMap<>();
        final Map<UUID, View> views = new HashMap<>();
        final Map<UUID, FlightHold> flights = new HashMap<>();
        boolean ready;

        Region(Key key, long started) {
            this.key = key;
            this.started = started;
        }
    }

    /**
     * Snapshot for diagnostics; the four counters accumulate until the server stops.
     */
    public record Status(int regions,
                         int ready,
                         int fullChunks,
                         int dependencyChunks,
                         int flightPins,
                         long admitted,
                         long unknown,
                         long budgetDenied,
                         long timedOut) {
    }

    /**
     * Insertion order makes consider's search for a retained region find the earliest admitted
     * match.
     */
    private final Map<Key, Region> regions = new LinkedHashMap<>();
    /**
     * Number of regions whose core square covers each chunk; a ticket exists for a chunk exactly
     * while its count is above zero.
     */
    private final Map<Address, Integer> cores = new HashMap<>();
    private final Map<UUID, AimStability> stability = new HashMap<>();
    private final Map<UUID, ScopeLoadThrottle> throttles = new HashMap<>();
    /**
     * Clock ticks of recent admissions, trimmed each tick to the last 20.
     */
    private final Deque<Long> starts = new ArrayDeque<>();
    /**
     * Last seen activity config; a different value releases every region.
     */
    private ServerConfig.Activity previous;
    /**
     * Only advances on normally running ticks; every retention, deadline and interval here is
     * measured in it rather than in game time.
     */
    private long clock;
    private long admitted;
    private long unknown;
    private long budgetDenied;
    private long timedOut;
    /**
     * queries and predictionNanos form the per-tick prediction budget and are reset at the start
     * of each tick.
     */
    private int queries;
    private long predictionNanos;
    /**
     * nextTick is the earliest clock tick for this player's next prediction; reason is the last
     * end name, or UNSUPPORTED_PARAMETERS when no preview was read.
     */
    private record PredictionState(ServerLevel level, long nextTick, String reason) {
    }
    private final Map<UUID, PredictionState> predictions = new HashMap<>();

    public String predictionStatus(UUID player) {
        PredictionState value = predictions.get(player);
        return value == null ? "none" : value.reason;
    }

    private ScopeActivity() {
    }

    /**
     * Ordering matters: budgets and stale state are cleared first, regions are expired before new
     * aims are considered, so a region freed this tick can be replaced at once.
     */
    @SubscribeEvent
    public void tick(ServerTickEvent.Pre event) {
        if (event.getServer().tickRateManager().runsNormally()) {
            clock++;
        }
        ScopeAim.prune(event.getServer());
        queries = 0;
        predictionNanos = 0;
        // Dropping state for offline, level-changed or ineligible players lets their next update
        // predict immediately.
        predictions.entrySet().removeIf(e -> {
            ServerPlayer online = event.getServer().getPlayerList().getPlayer(e.getKey());
            return online == null || online.serverLevel() != e.getValue().level || !enabled(online);
        });
        ServerConfig.Settings settings = ServerConfig.current();
        ServerConfig.Activity config = settings.activity();
        // While the feature is disabled this releases everything on every tick, not only on the
        // change.
        if (!Objects.equals(previous, config) || !settings.available()
                || !config.enabled() || !settings.scopeRendering().enabled()) {
            releaseAll();
            previous = config;
        }
        // Keeping only starts younger than 20 ticks makes startsPerSecond a cap over any 20-tick
        // window.
        starts.removeIf(t -> clock - t >= 20);
        Iterator<Region> iterator = regions.values().iterator();
        while (iterator.hasNext()) {
            Region region = iterator.next();
            region.owners.entrySet().removeIf(e -> {
                ServerPlayer online = event.getServer().getPlayerList().getPlayer(e.getKey());
                View view = region.views.get(e.getKey());
                // While the region is still loading, an owner who stays put, eye within one block
                // and view within about half a degree of the stored view (dot above .99996), gets
                // retention pushed forward, so a slow load survives the wait.
                if (!region.ready && online != null && enabled(online)
                        && online.serverLevel() == region.key.level
                        && view != null
                        && online.getEyePosition().distanceToSqr(view.eye()) < 1.0
                        && online.getViewVector(1).dot(view.direction()) > .99996) {
                    e.setValue(clock + config.retentionTicks());
                }
                // Owners go once their expiry is below the clock, or when they are offline or in
                // another level.
                return e.getValue() < clock || online == null || online.serverLevel() != region.key.level;
            });
            region.views.keySet().retainAll(region.owners.keySet());
            region.flights.values().removeIf(hold -> {
                ServerPlayer online = event.getServer().getPlayerList().getPlayer(hold.owner);
                return hold.deadline < clock || online == null || online.serverLevel() != region.key.level;
            });
            region.ready = ready(region.key);
            boolean timeout = !region.ready && clock - region.started >= config.loadTimeoutTicks();
            // Parsed as (no owners and no flights) or timeout: a region held only by bullets
            // survives, a timed-out one is removed even with owners, and a once-ready region that
            // stops ticking times out at once since started is old.
            if (region.owners.isEmpty() && region.flights.isEmpty() || timeout) {
                if (timeout) {
                    timedOut++;
                }
                removeTickets(region.key);
                iterator.remove();
            }
        }
        // Players who are not enabled lose their stability tracker and aim sample; for the rest
        // consider runs only when AimStability reports a stable view and ScopeAim still has a
        // valid target.
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            if (!enabled(player)) {
                stability.remove(id);
                ScopeAim.remove(id);
                continue;
            }
            Vec3 direction = player.getViewVector(1).normalize();
            boolean stable = stability.computeIfAbsent(id, k -> new AimStability())
                    .update(direction.x, direction.y, direction.z, clock,
                            ServerConfig.targeting().stableDegreesPerSecond(), config.stableTicks());
            Vec3 target = ScopeAim.target(player);
            if (stable && target != null) consider(player, target);
        }
        stability.keySet().removeIf(playerId -> event.getServer().getPlayerList().getPlayer(playerId) == null);
        throttles.keySet().removeIf(playerId -> event.getServer().getPlayerList().getPlayer(playerId) == null);
    }

    /**
     * Two limits apply: a per-player interval, skipped after a level change, and a shared per-tick
     * cap on queries and nanoseconds. When the shared cap is hit nothing is stored, so the player
     * is retried on the next call.
     */
    public void update(ServerPlayer player, List<? extends Entity> visible) {
        UUID id = player.getUUID();
        if (!enabled(player)) {
            predictions.remove(id);
            return;
        }
        ServerConfig.Settings settings = ServerConfig.current();
        PredictionState last = predictions.get(id);
        if (last != null && last.level == player.serverLevel()
                && clock < last.nextTick) {
            return;
        }
        // Milliseconds to nanoseconds, e.g. 1.5 ms gives 1,500,000.
        long budget = (long) (settings.prediction().maxMillisPerTick() * 1_000_000.0);
        if (queries >= settings.activity().maxQueriesPerTick()
                || predictionNanos >= budget) {
            return;
        }
        queries++;
        long started = System.nanoTime();
        BallisticPreview shot = BallisticPreview.read(player).orElse(null);
        Vec3 target = null;
        String reason = "UNSUPPORTED_PARAMETERS";
        if (shot != null) {
            ServerConfig.Ballistics limits = settings.ballistics();
            // Example: lifeTicks 80 and maxFlightTicks 200 give 79 ticks, or 200 when lifetime
            // extension is on.
            int life = Math.max(1, shot.lifeTicks() - 1);
            int ticks = limits.enabled() && limits.extendLifetime()
                    ? limits.maxFlightTicks()
                    : Math.min(life, limits.maxFlightTicks());
            double distance = limits.enabled()
                    ? Math.min(settings.maxDistance(), limits.maxDistance())
                    : settings.maxDistance();
            // Entity boxes come only from entities inside regions this player owns, so a player
            // without an owned region predicts against no entities.
            List<AABB> targetBounds = observationBounds(player);
            List<AABB> boxes = visible.stream()
                    .filter(e -> !e.isRemoved() && e != player
                            && e.isPickable()
                            && targetBounds.stream()
                            .anyMatch(b -> b.intersects(e.getBoundingBox())))
                    .limit(settings.maxTrackedEntities())
                    .map(Entity::getBoundingBox)
                    .toList();
            // The last argument is the absolute nanoTime at which the remaining budget runs out:
            // budget 2,000,000 with 500,000 already used gives started + 1,500,000.
            ImpactPrediction.Result result = ImpactPrediction.predict(shot,
                    new TargetCollisionSource(player.serverLevel(), targetBounds),
                    boxes, distance, ticks, settings.scopeRendering().maxTraceCells(),
                    settings.prediction().maxEntityChecks(),
                    started + budget - predictionNanos);
            target = result.target();
            reason = result.end().name();
        }
        predictionNanos += System.nanoTime() - started;
        // Logs only when the reason changes, to avoid repeating one line per prediction.
        if (settings.diagnostics() && (last == null || !last.reason.equals(reason))) {
            TaczArtOfSniping.LOGGER.info("Scope prediction for {}: {}, target={}",
                    player.getGameProfile().getName(), reason, target);
        }
        // Stored even when no preview or hit was found, so unsupported weapons are retried only
        // after intervalTicks.
        predictions.put(id, new PredictionState(player.serverLevel(),
                clock + settings.prediction().intervalTicks(), reason));
        // Only regions the player holds in owners, not by flight holds, are extended; floor of
        // x/16 maps block x -1 to chunk -1.
        if (target != null) for (Region region : regions.values()) {
            Key k = region.key;
            if (k.level == player.serverLevel() && region.owners.containsKey(id)
                    && contains(k, new Address(k.level, Mth.floor(target.x / 16),
                    Mth.floor(target.z / 16)), k.radius)) {
                region.owners.put(id, clock + settings.activity().retentionTicks());
            }
        }
    }

    /**
     * Check order decides which counter grows: throttle refusals count nothing, generation gaps
     * count unknown and capacity limits count budgetDenied.
     */
    public void consider(ServerPlayer player, Vec3 target) {
        UUID id = player.getUUID();
        // A non-finite sum catches NaN or infinity in any component.
        if (!enabled(player) || target == null
                || !Double.isFinite(target.x + target.y + target.z)
                || target.distanceToSqr(player.getEyePosition())
                > Math.pow(ServerConfig.current().maxDistance(), 2)) {
            return;
        }
        ServerConfig.Activity config = ServerConfig.current().activity();
        ChunkPos pos = new ChunkPos(BlockPos.containing(target));
        Key key = new Key(player.serverLevel(), pos.x, pos.z, config.radius());
        ScopeLoadThrottle throttle = throttles.computeIfAbsent(id, ignored -> new ScopeLoadThrottle());
        ServerConfig.Targeting targeting = ServerConfig.targeting();
        if (!throttle.tryCheck(clock, targeting.requestIntervalTicks())) return;
        Region retained = null;
        // A region the player already owns, by owner entry or flight hold, whose core square
        // contains the target chunk is reused instead of starting a new one.
        for (Region region : regions.values()) {
            if (ownedBy(region, id)
                    && contains(region.key, new Address(key.level, key.x, key.z),
                    region.key.radius)) {
                retained = region;
                break;
            }
        }
        Region shared = regions.get(key);
        // The new-region interval applies only when neither a retained nor an exactly matching
        // region can serve the aim.
        if (retained == null && shared == null && !throttle.canStart(clock,
                targeting.newRegionIntervalTicks())) {
            return;
        }
        GeneratedChunks generated = GeneratedChunks.INSTANCE;
        // Only a FULL state for the path from eye to target lets the check go on.
        if (generated.path(player.serverLevel(), player.getEyePosition(), target)
                != GeneratedChunks.State.FULL) {
            unknown++;
            return;
        }
        // Refreshing comes before the per-player cap, so an already owned region is never denied.
        if (retained != null) {
            retained.owners.put(id, clock + config.retentionTicks());
            retained.views.put(id, new View(player.getEyePosition(), player.getViewVector(1)));
            return;
        }
        // Flight-held regions count toward the per-player cap as well.
        long owned = regions.values().stream().filter(r -> ownedBy(r, id)).count();
        if (owned >= config.maxRegionsPerPlayer()) {
            budgetDenied++;
            return;
        }
        if (shared != null) {
            shared.owners.put(id, clock + config.retentionTicks());
            shared.views.put(id, new View(player.getEyePosition(), player.getViewVector(1)));
            return;
        }
        if (regions.size() >= config.maxRegions()
                || starts.size() >= config.startsPerSecond()) {
            budgetDenied++;
            return;
        }
        // Footprints are unions with existing regions, so overlap is not counted twice; a lone
        // radius 2 region pads to 9x9 = 81 full chunks, the padding of 2 matching the ticket
        // distance passed below.
        if (footprint(key, 2).size() > config.maxFullChunks()
                || footprint(key, 2 + ChunkLevel.RADIUS_AROUND_FULL_CHUNK).size()
                > config.maxDependencyChunks()) {
            budgetDenied++;
            return;
        }
        boolean complete = true;
        // Every chunk out to radius+3 must be FULL; an ABSENT chunk returns at once, other states
        // only after the scan, both counting unknown.
        for (Address address : square(key, key.radius + 3)) {
            GeneratedChunks.State state = generated.state(key.level, address.x, address.z);
            if (state == GeneratedChunks.State.ABSENT) {
                unknown++;
                return;
            }
            complete &= state == GeneratedChunks.State.FULL;
        }
        if (!complete) {
            unknown++;
            return;
        }
        Region region = new Region(key, clock);
        region.owners.put(id, clock + config.retentionTicks());
        region.views.put(id, new View(player.getEyePosition(), player.getViewVector(1)));
        regions.put(key, region);
        // The ticket is added only when the first region covers a chunk; two radius 1 regions one
        // chunk apart share 6 chunks with count 2.
        for (Address address : square(key, key.radius)) {
            if (cores.merge(address, 1, Integer::sum) == 1) {
                ChunkPos chunk = new ChunkPos(address.x, address.z);
                key.level.getChunkSource().addRegionTicket(TICKET, chunk, 2, chunk, true);
            }
        }
        // Recorded for both the per-player new-region interval and the global starts window.
        throttle.started(clock);
        starts.addLast(clock);
        admitted++;
        if (ServerConfig.current().diagnostics()) {
            TaczArtOfSniping.LOGGER.info("Scope activity admitted {} at tick {}", key, clock);
        }
    }

    private boolean enabled(ServerPlayer player) {
        ServerConfig.Settings settings = ServerConfig.current();
        return settings.available() && settings.activity().enabled()
                && settings.scopeRendering().enabled()
                && player.isAlive() && !player.isSpectator()
                && TaczBridge.evaluate(player).eligible();
    }

    /**
     * One box per region the player holds in owners within their level, spanning its core chunks
     * over the full build height; centre x 10 with radius 1 gives x 144 to 192.
     */
    public List<AABB> observationBounds(ServerPlayer player) {
        ArrayList<AABB> result = new ArrayList<>();
        for (Region region : regions.values()) {
            Key k = region.key;
            if (k.level == player.serverLevel()
                    && region.owners.containsKey(player.getUUID())) {
                result.add(new AABB((k.x - k.radius) * 16, k.level.getMinBuildHeight(),
                        (k.z - k.radius) * 16, (k.x + k.radius + 1) * 16,
                        k.level.getMaxBuildHeight(), (k.z + k.radius + 1) * 16));
            }
        }
        return result;
    }

    /**
     * Unlike observationBounds, flight holds also count, through ownedBy.
     */
    public boolean retainsObservation(ServerPlayer player, Entity entity) {
        if (entity.level() != player.serverLevel()) return false;
        Address address = new Address(player.serverLevel(), entity.chunkPosition().x,
                entity.chunkPosition().z);
        return regions.values().stream().anyMatch(r ->
                ownedBy(r, player.getUUID()) && contains(r.key, address, r.key.radius));
    }

    /**
     * True for entities in any region's core chunk, whoever owns it.
     */
    public boolean active(Entity entity) {
        ServerConfig.Settings settings = ServerConfig.current();
        return settings.available() && settings.activity().enabled()
                && settings.scopeRendering().enabled()
                && entity.level() instanceof ServerLevel level
                && cores.containsKey(new Address(level, entity.chunkPosition().x,
                entity.chunkPosition().z));
    }

    private static boolean ownedBy(Region region, UUID player) {
        return region.owners.containsKey(player)
                || region.flights.values().stream().anyMatch(hold -> hold.owner.equals(player));
    }

    /**
     * A hold is placed on every region in the bullet's level where the owner appears in owners,
     * lasting maxFlightTicks plus 2 clock ticks; a null owner or a zero or non-finite velocity
     * yields an empty lease.
     */
    public FlightLease retainForShot(Entity bullet, Entity owner, int maxFlightTicks,
                                     int maxDistance) {
        ArrayList<Region> held = new ArrayList<>();
        Vec3 velocity = bullet.getDeltaMovement();
        if (owner == null || !Double.isFinite(velocity.lengthSqr())
                || velocity.lengthSqr() == 0) {
            return new FlightLease(bullet.getUUID(), held);
        }
        for (Region region : regions.values()) {
            Key key = region.key;
            if (key.level != bullet.level() || !region.owners.containsKey(owner.getUUID())) {
                continue;
            }
            region.flights.put(bullet.getUUID(), new FlightHold(owner.getUUID(),
                    clock + maxFlightTicks + 2L));
            held.add(region);
        }
        return new FlightLease(bullet.getUUID(), held);
    }

    /**
     * AutoCloseable, so try-with-resources removes the bullet's holds when the shot is done.
     */
    public static final class FlightLease implements AutoCloseable {
        private final UUID bullet;
        private final List<Region> held;

        private FlightLease(UUID bullet, List<Region> held) {
            this.bullet = bullet;
            this.held = held;
        }

        /**
         * Skips regions whose hold tick has already expired.
         */
        public List<AABB> bounds() {
            return held.stream().filter(r -> r.flights.containsKey(bullet))
                    .map(r -> {
                        Key k = r.key;
                        return new AABB((k.x - k.radius) * 16,
                                k.level.getMinBuildHeight(), (k.z - k.radius) * 16,
                                (k.x + k.radius + 1) * 16,
                                k.level.getMaxBuildHeight(), (k.z + k.radius + 1) * 16);
                    })
                    .toList();
        }

        @Override
        public void close() {
            // Clearing the list makes a second close do nothing.
            for (Region region : held) region.flights.remove(bullet);
            held.clear();
        }
    }

    /**
     * Each core chunk is sampled at its centre column, y 0.
     */
    private static boolean ready(Key key) {
        for (Address a : square(key, key.radius)) {
            if (!key.level.isPositionEntityTicking(
                    new BlockPos(a.x * 16 + 8, 0, a.z * 16 + 8))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null addition gives the current usage, as status uses it.
     */
    private Set<Address> footprint(Key addition, int padding) {
        Set<Address> result = new HashSet<>();
        for (Key key : regions.keySet()) result.addAll(square(key, key.radius + padding));
        if (addition != null) result.addAll(square(addition, addition.radius + padding));
        return result;
    }

    /**
     * Returns (2*radius+1)^2 addresses, e.g. 49 for radius 3.
     */
    private static List<Address> square(Key key, int radius) {
        ArrayList<Address> result = new ArrayList<>();
        for (int x = key.x - radius; x <= key.x + radius; x++) {
            for (int z = key.z - radius; z <= key.z + radius; z++) {
                result.add(new Address(key.level, x, z));
            }
        }
        return result;
    }

    /**
     * Chebyshev distance in chunks, in the same level only.
     */
    private static boolean contains(Key key, Address address, int radius) {
        return key.level == address.level
                && Math.abs(key.x - address.x) <= radius
                && Math.abs(key.z - address.z) <= radius;
    }

    /**
     * Expects every core address to be counted in cores, as consider does on admission.
     */
    private void removeTickets(Key key) {
        if (ServerConfig.current().diagnostics()) {
            TaczArtOfSniping.LOGGER.info("Scope activity released {} at tick {}", key, clock);
        }
        for (Address address : square(key, key.radius)) {
            int remaining = cores.get(address) - 1;
            if (remaining > 0) {
                cores.put(address, remaining);
                continue;
            }
            cores.remove(address);
            ChunkPos pos = new ChunkPos(address.x, address.z);
            key.level.getChunkSource().removeRegionTicket(
                    TICKET, pos, 2, pos, true);
        }
    }

    public Status status() {
        return new Status(regions.size(),
                (int) regions.values().stream().filter(r -> r.ready).count(),
                footprint(null, 2).size(),
                footprint(null, 2 + ChunkLevel.RADIUS_AROUND_FULL_CHUNK).size(),
                regions.values().stream().mapToInt(r -> r.flights.size()).sum(),
                admitted, unknown, budgetDenied, timedOut);
    }

    /**
     * Cores empties through removeTickets; throttles, stability and counters are kept.
     */
    public void releaseAll() {
        for (Key key : regions.keySet()) removeTickets(key);
        regions.clear();
        starts.clear();
        predictions.clear();
    }

    /**
     * Only the unloading level's regions and predictions go, but aim samples and stability are
     * cleared for every player.
     */
    @SubscribeEvent
    public void unload(LevelEvent.Unload event) {
        regions.entrySet().removeIf(e -> {
            if (e.getKey().level != event.getLevel()) {
                return false;
            }
            removeTickets(e.getKey());
            return true;
        });
        predictions.values().removeIf(p -> p.level == event.getLevel());
        ScopeAim.clear();
        stability.clear();
    }

    /**
     * Full reset, including the clock, so deadlines start again from zero.
     */
    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        releaseAll();
        ScopeAim.clear();
        stability.clear();
        throttles.clear();
        previous = null;
        timedOut = budgetDenied = unknown = admitted = clock = 0;
    }
}
