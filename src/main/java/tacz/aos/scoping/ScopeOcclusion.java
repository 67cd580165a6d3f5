/*
 * Keeps, per online player, resumable scans of 16×16×16 block sections around the player's scoped
 * targets and sends the resulting masks in versioned packets. beginTick must run once per server
 * tick before any update; it sets the shared cell budget and drops sessions of players no longer
 * online. update admits targets in entity-id order while their sections fit maxSections and adds
 * loaded prefetch sections ahead of their motion. It then trims and creates jobs through
 * retainJobs and spends the player's share of the cell budget on jobs in priority order. Finally
 * it publishes finished masks whose revision hasn't been sent.
 */
package tacz.aos.scoping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import tacz.aos.compat.tacz.TaczBridge;
import tacz.aos.config.ServerConfig;
import tacz.aos.network.ScopeOcclusionPayload;
import tacz.aos.occlusion.OcclusionCoverage;
import tacz.aos.occlusion.OcclusionShapes;
import tacz.aos.occlusion.SectionMask;

/** Incrementally maintains versioned masks for the sections covered by ADS targets. */
public final class ScopeOcclusion {
    /**
     * One session per player UUID, pruned by beginTick and removed in update when scoping is
     * inactive.
     */
    private static final Map<UUID, Session> sessions = new HashMap<>();
    /**
     * Cells left to scan this tick, shared by all players' updates.
     */
    private static int remaining;
    private static long tick;

    private static class Session {
        ServerLevel level;
        /**
         * Keyed by packed section position; insertion order gives jobs a stable base order.
         */
        Map<Long, Job> jobs = new LinkedHashMap<>();
        /**
         * Incremented on each update to rotate which job leads within its priority class.
         */
        int cursor;
        /**
         * Last seen position and tick per target, used to estimate speed.
         */
        Map<UUID, Motion> motion = new HashMap<>();
        /**
         * The last sent payload without its updates, used to skip unchanged packets.
         */
        ScopeOcclusionPayload last;
        long sent;
    }

    public static void beginTick(long newTick, Set<UUID> online) {
        tick = newTick;
        remaining = ServerConfig.occlusion().cellsPerTick();
        sessions.keySet().retainAll(online);
    }

    public static void clear() {
        sessions.clear();
        remaining = 0;
    }

    public static List<Long> required(Vec3 eye, AABB entity, int radius, ServerLevel level) {
        return OcclusionCoverage.required(eye, entity, radius,
                level.getMinSection(), level.getMaxSection());
    }

    public static void retainJobs(Map<Long, Job> jobs, Set<Long> mandatory, Set<Long> optional,
            long tick, int memoryLimit, int retentionTicks) {
        // All mandatory keys are kept, even past memoryLimit; optional keys only fill the room
        // left, in their given order.
        Set<Long> wanted = new LinkedHashSet<>(mandatory);
        for (long key : optional) {
            if (wanted.size() >= memoryLimit) break;
            wanted.add(key);
        }
        var needed = new HashSet<>(wanted);
        // Leftover slots go to jobs not wanted now but wanted within retentionTicks, most recent
        // first and lower key on ties; e.g. a limit of 8 with 5 mandatory and 2 optional keys
        // leaves one slot.
        jobs.values().stream()
                .filter(job -> !wanted.contains(job.key) && tick - job.lastWanted <= retentionTicks)
                .sorted(Comparator.comparingLong((Job job) -> job.lastWanted).reversed()
                        .thenComparingLong(job -> job.key))
                .limit(Math.max(0, memoryLimit - wanted.size()))
                .forEach(job -> wanted.add(job.key));
        jobs.keySet().retainAll(wanted);
        for (var key : wanted) {
            var job = jobs.computeIfAbsent(key, Job::new);
            // Only currently wanted keys refresh lastWanted, so retained jobs age out after
            // retentionTicks.
            if (needed.contains(key)) job.lastWanted = tick;
        }
    }

    public static void update(ServerPlayer player, List<? extends Entity> visibleTargets) {
        var settings = ServerConfig.occlusion();
        var session = sessions.computeIfAbsent(player.getUUID(), ignored -> new Session());
        // A change of level drops all jobs and motion history, since section keys carry no
        // dimension.
        if (session.level != player.serverLevel()) {
            session.jobs.clear();
            session.motion.clear();
            session.last = null;
            session.level = player.serverLevel();
        }
        Set<Long> desired = new LinkedHashSet<>();
        Set<Long> speculative = new LinkedHashSet<>();
        var result = new ArrayList<ScopeOcclusionPayload.Target>();
        var sorted = new ArrayList<Entity>(visibleTargets);
        // Sorting by entity id makes admission repeatable: lower ids claim the section budget
        // first.
        sorted.sort(Comparator.comparingInt(Entity::getId));
        if (settings.enabled()) for (Entity target : sorted) {
            var keys = required(player.getEyePosition(), target.getBoundingBox(), settings.radius(), session.level);
            long added = keys.stream().filter(key -> !desired.contains(key)).count();
            // Admission is all or nothing. A target whose new sections would exceed maxSections is
            // reported with accepted false and no keys, and later targets may still fit.
            boolean accepted = desired.size() + added <= settings.maxSections();
            if (accepted) {
                desired.addAll(keys);
                var previous = session.motion.put(target.getUUID(), new Motion(target.position(), tick));
                double speed = target.getDeltaMovement().length();
                if (previous != null && tick > previous.time)
                    speed = Math.max(speed, target.position().distanceTo(previous.position) / (tick - previous.time));
                // The prefetch margin is speed times prefetchTicks, clamped to the configured
                // range; e.g. 0.5 blocks per tick over 10 ticks gives 5 before clamping.
                double margin = Math.min(settings.maxPrefetchMargin(),
                        Math.max(settings.prefetchMargin(), speed * settings.prefetchTicks()));
                // Prefetch sections whose chunk isn't loaded are skipped.
                for (long key : OcclusionCoverage.prefetch(player.getEyePosition(),
                        target.getBoundingBox(), settings.radius(), session.level.getMinSection(),
                        session.level.getMaxSection(), margin))
                    if (session.level.getChunkSource().getChunkNow(SectionPos.x(key), SectionPos.z(key)) != null)
                        speculative.add(key);
            }
            result.add(new ScopeOcclusionPayload.Target(target.getId(), target.getUUID(), accepted, accepted ? keys : List.of()));
        }
        // Motion entries survive only for entities in this call's visible list.
        session.motion.keySet().retainAll(sorted.stream().map(Entity::getUUID).collect(Collectors.toSet()));
        boolean active = settings.enabled() && ServerConfig.current().scopeRendering().enabled()
                && TaczBridge.evaluate(player).eligible();
        // When inactive, jobs are dropped, one last payload may still be sent, and the session is
        // removed at the end.
        if (!active) session.jobs.clear();
        else {
            var distance = new HashMap<Long, Integer>();
            // For each prefetch section, finds the squared section distance to the nearest
            // required section.
            for (long key : speculative) {
                int best = Integer.MAX_VALUE;
                for (long target : desired) {
                    int dx = SectionPos.x(key) - SectionPos.x(target);
                    int dy = SectionPos.y(key) - SectionPos.y(target);
                    int dz = SectionPos.z(key) - SectionPos.z(target);
                    best = Math.min(best, dx * dx + dy * dy + dz * dz);
                }
                distance.put(key, best);
            }
            // Prefetch order is nearest to a required section first, then sections already
            // published, then by key; retainJobs fills its spare slots in this order.
            var prefetch = speculative.stream()
                    .sorted(Comparator.comparingInt((Long key) -> distance.get(key))
                            .thenComparingInt(key -> session.jobs.containsKey(key)
                                    && session.jobs.get(key).published > 0 ? 0 : 1)
                            .thenComparingLong(Long::longValue))
                    .toList();
            retainJobs(session.jobs, desired, new LinkedHashSet<>(prefetch), tick,
                    settings.maxSections(), settings.retentionTicks());
        }
        var jobs = new ArrayList<>(session.jobs.values());
        // Rotating by a growing cursor before the stable sort below changes which job comes first
        // within each class from call to call.
        if (!jobs.isEmpty()) Collections.rotate(jobs,
                -Math.floorMod(session.cursor++, jobs.size()));
        // Classes, in order: required and never published, required and published, prefetch never
        // published, prefetch published.
        jobs.sort(Comparator.comparingInt(job -> desired.contains(job.key)
                ? (job.published == 0 ? 0 : 1) : (job.published == 0 ? 2 : 3)));
        // Takes at most cellsPerPlayer from the shared budget and gives back whatever the jobs
        // didn't use.
        int requested = Math.min(remaining, settings.cellsPerPlayer());
        int available = requested;
        for (var job : jobs) {
            int used = job.scan(session.level, available, tick, settings.refreshTicks());
            available -= used;
            if (available <= 0) break;
        }
        remaining -= requested - available;
        var updates = new ArrayList<ScopeOcclusionPayload.Update>();
        // Only finished masks with a revision newer than the published one are sent, up to
        // sectionsPerPacket in priority order; the rest wait for a later call.
        for (var job : jobs) {
            if (job.mask == null || job.revision == job.published) continue;
            if (updates.size() >= settings.sectionsPerPacket()) break;
            job.published = job.revision;
            updates.add(new ScopeOcclusionPayload.Update(job.key, job.revision, job.mask));
        }
        // Every job is listed with its published revision, or zero if none yet, whether or not its
        // mask is in this packet.
        var regions = session.jobs.values().stream()
                .map(job -> new ScopeOcclusionPayload.Region(job.key, job.published)).toList();
        var payload = new ScopeOcclusionPayload(player.level().dimension().location(), regions, result, updates);
        var heartbeat = new ScopeOcclusionPayload(payload.dimension(), regions, result, List.of());
        // Sends when there are updates, when regions or targets changed, or at least every 20
        // ticks.
        if (!updates.isEmpty() || !heartbeat.equals(session.last) || tick - session.sent >= 20) {
            PacketDistributor.sendToPlayer(player, payload);
            session.last = heartbeat;
            session.sent = tick;
        }
        if (!active) sessions.remove(player.getUUID());
    }

    private record Motion(Vec3 position, long time) {}

    /** One resumable server-side volume scan. */
    public static final class Job {
        /**
         * Packed section position, decoded with SectionPos.
         */
        public final long key;
        /**
         * Next cell index, from 0 to 4095, laid out as x + 16·z + 256·y.
         */
        private int cursor;
        /**
         * One solid bit per cell, held in 64 longs of 64 bits.
         */
        private long[] bits = new long[64];
        /**
         * Maps cell index to block state id for cells that OcclusionShapes marks as textured.
         */
        private Map<Integer, Integer> plants = new HashMap<>();
        /**
         * The section object being scanned, compared by identity so the scan restarts when the
         * chunk's section changes.
         */
        private Object source;
        public SectionMask mask;
        /**
         * revision increases only when a completed pass yields a different mask; published is the
         * revision last put in a packet.
         */
        public long revision;
        public long published;
        /**
         * Earliest tick at which the next pass may start.
         */
        public long next;
        public long lastWanted;

        public Job(long key) {
            this.key = key;
        }

        public int progress() {
            return cursor;
        }

        /**
         * Scans up to requested cells and returns how many it used; a pass finishes only when all
         * 4096 cells are done.
         */
        public int scan(ServerLevel level, int requested, long currentTick, int refreshTicks) {
            if (currentTick < next || requested <= 0) return 0;
            var chunk = level.getChunkSource().getChunkNow(SectionPos.x(key), SectionPos.z(key));
            // An unloaded chunk discards partial progress but keeps the last mask and revision.
            if (chunk == null) {
                cursor = 0;
                source = null;
                Arrays.fill(bits, 0L);
                plants.clear();
                return 0;
            }
            int sectionY = SectionPos.y(key);
            if (sectionY < level.getMinSection() || sectionY >= level.getMaxSection()) return 0;
            var section = chunk.getSection(sectionY - level.getMinSection());
            if (source != section) {
                cursor = 0;
                Arrays.fill(bits, 0L);
                plants.clear();
                source = section;
            }
            int done = 0;
            // An all-air section completes at once, at a cost of one cell.
            if (section.hasOnlyAir()) {
                Arrays.fill(bits, 0L);
                plants.clear();
                cursor = 4096;
                done = 1;
            } else while (cursor < 4096 && done < requested) {
                int index = cursor++, x = index & 15, z = index >> 4 & 15, y = index >> 8;
                done++;
                BlockState state = section.getBlockState(x, y, z);
                // Textured is checked first, so a state that is both textured and solid lands only
                // in the plants map.
                if (OcclusionShapes.textured(state)) plants.put(index, Block.getId(state));
                else if (OcclusionShapes.solid(state)) bits[index >>> 6] |= 1L << (index & 63);
            }
            if (cursor == 4096) {
                var fresh = new SectionMask(Arrays.stream(bits).boxed().toList(), plants);
                // The first completed pass always raises revision to 1, because mask starts as
                // null.
                if (!fresh.equals(mask)) {
                    mask = fresh;
                    revision++;
                }
                cursor = 0;
                // Allocates new buffers rather than clearing the old ones, leaving the map handed
                // to SectionMask untouched.
                bits = new long[64];
                plants = new HashMap<>();
                // Waits refreshTicks before rescanning, so later block changes are picked up.
                next = currentTick + refreshTicks;
            }
            return done;
        }
    }
}
