/*
 * Keeps client-side copies of target snapshots sent by the server, moves the matching entities
 * toward those snapshots each client tick, and draws them after the entity stage when vanilla
 * would not. receive replaces the shared targets map with poses that record where each entity
 * stood when the snapshot arrived. tick recomputes active from the eligibility check, drops
 * targets once updates stop, asks the server for absent entities through repairMissing, and
 * interpolates entities that managesPose accepts and no native tick touched. render then draws
 * those entities with widened fog into a lazily created buffer. All state is static; it is reset
 * on a level change and on logout, which also frees the buffer.
 */
package tacz.aos.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import tacz.aos.config.ServerConfig;
import tacz.aos.eligibility.Eligibility;
import tacz.aos.mixin.ClientEntityTickingAccessor;
import tacz.aos.network.ScopeEntityRepairPayload;
import tacz.aos.network.ScopeNetworking;
import tacz.aos.network.ScopeTargetsPayload;

@EventBusSubscriber(modid = "tacz_aos", value = Dist.CLIENT)
public final class ScopedRendering {

    /**
     * Targets keyed by entity id; the uuid inside each target is compared on every lookup so an id
     * reused by another entity is ignored.
     */
    private static final Map<Integer, Pose> targets = new HashMap<>();
    /**
     * Each absent target (id and uuid) mapped to the tick it was first seen absent or last
     * requested; repairMissing prunes it to the currently absent keys.
     */
    private static final Map<ScopeEntityRepairPayload.Target, Long> missing = new HashMap<>();
    /**
     * Earliest tick at which another repair request may be sent; 0 allows one at once.
     */
    private static long nextRepair;
    /**
     * Level the stored state belongs to; when the client level changes, targets and missing are
     * cleared.
     */
    private static ClientLevel currentLevel;
    /**
     * Counts unpaused client ticks; received holds its value when the last payload arrived.
     */
    private static long tick;
    private static long received;
    /**
     * Server update spacing in ticks, used as the interpolation span and in the stale window; 4
     * until the first payload sets it.
     */
    private static int interval = 4;
    private static boolean active;
    private static double zoom;
    /**
     * Ids drawn by render this frame, cleared at each AFTER_ENTITIES stage.
     */
    private static final Set<Integer> extraDrawn = new HashSet<>();
    /**
     * Created on first render with 256 << 10 = 262144 bytes, and closed on logout.
     */
    private static ByteBufferBuilder byteBuffer;
    private static MultiBufferSource.BufferSource buffers;

    /**
     * A snapshot plus the entity's client-side position and rotations at the tick it arrived,
     * which are the start point of interpolation.
     */
    private record Pose(ScopeTargetsPayload.Target target,
                        Vec3 from,
                        float fromYaw,
                        float fromPitch,
                        float fromHead,
                        float fromBody,
                        long received) {}

    public static void setup(FMLClientSetupEvent event) {
        // enqueueWork runs the registration on the main thread after setup.
        event.enqueueWork(() -> ScopeNetworking.setClientReceiver(ScopedRendering::receive));
    }

    /**
     * Payloads for another dimension, or arriving with no level, are dropped; otherwise the whole
     * map is rebuilt so targets absent from this payload disappear.
     */
    private static void receive(ScopeTargetsPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !mc.level.dimension().location().equals(payload.dimension())) return;
        // Same reset tick performs, so poses from an old level never mix with new ones.
        if (currentLevel != mc.level) {
            targets.clear();
            missing.clear();
            nextRepair = 0;
            currentLevel = mc.level;
        }
        Map<Integer, Pose> next = new HashMap<>();
        for (ScopeTargetsPayload.Target target : payload.targets()) {
            var entity = currentLevel.getEntity(target.id());
            // An id held by another entity counts as unknown.
            if (entity != null && !entity.getUUID().equals(target.uuid())) entity = null;
            // An unknown entity starts at the snapshot itself, so later interpolation leaves it in
            // place.
            Vec3 from = entity != null
                    ? entity.position()
                    : new Vec3(target.x(), target.y(), target.z());
            next.put(target.id(), new Pose(target, from,
                    entity == null ? target.yaw() : entity.getYRot(),
                    entity == null ? target.pitch() : entity.getXRot(),
                    entity instanceof LivingEntity living ? living.yHeadRot : target.headYaw(),
                    entity instanceof LivingEntity living ? living.yBodyRot : target.bodyYaw(),
                    tick));
        }
        targets.clear();
        targets.putAll(next);
        interval = payload.interval();
        // Restarts the stale-window count used by tick.
        received = tick;
    }

    public static boolean active() { return active; }

    public static int targetCount() { return targets.size(); }

    public static int extraDraws() { return extraDrawn.size(); }

    public static boolean drewExtra(int id) { return extraDrawn.contains(id); }

    /**
     * getChunk with false does not load anything, so this is true only when the chunk is already
     * fully present on the client.
     */
    public static boolean hasRealClientChunk(Entity entity) {
        return entity.level() instanceof ClientLevel level
                && level.getChunkSource().getChunk(entity.chunkPosition().x, entity.chunkPosition().z,
                ChunkStatus.FULL, false) != null;
    }

    /** True for extra targets while scoped rendering is inactive. */
    public static boolean suppressExtra(Entity entity) {
        // The uuid check keeps a new entity that reused the id from being hidden.
        Pose pose = targets.get(entity.getId());
        return !active && pose != null && pose.target.extra()
                && pose.target.uuid().equals(entity.getUUID());
    }

    /**
     * Identity set of target entities that got a native tick during the current client tick;
     * cleared by beforeTick, so tick sees only this tick's entries.
     */
    private static final Set<Entity> nativeTicks = Collections.newSetFromMap(new IdentityHashMap<>());

    @SubscribeEvent
    public static void beforeTick(ClientTickEvent.Pre event) { nativeTicks.clear(); }

    @SubscribeEvent
    public static void nativeTick(EntityTickEvent.Pre event) {
        Entity entity = event.getEntity();
        // Only client-side entities that are current targets are recorded.
        if (entity.level().isClientSide() && targets.containsKey(entity.getId())) nativeTicks.add(entity);
    }

    /**
     * True only while active, in the current level, with a matching uuid, and when the game would
     * not tick the entity: not always-ticking, chunk not fully loaded, and absent from the level's
     * ticking list read through the mixin accessor.
     */
    public static boolean managesPose(Entity entity) {
        Pose pose = targets.get(entity.getId());
        return active && entity.level() == currentLevel && pose != null
                && pose.target.uuid().equals(entity.getUUID())
                // only entities the game does not tick itself
                && !entity.isAlwaysTicking()
                && !hasRealClientChunk(entity)
                && !((ClientEntityTickingAccessor) currentLevel).tacz_aos$tickingEntities().contains(entity);
    }

    /**
     * Targets go stale after max(40, interval * 3) ticks without a payload: interval 4 gives 40
     * ticks, interval 20 gives 60.
     */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Returning before tick++ freezes interpolation and the stale window while paused.
        if (mc.isPaused()) return;
        tick++;
        if (mc.level != currentLevel) {
            targets.clear();
            missing.clear();
            nextRepair = 0;
            currentLevel = mc.level;
        }
        active = false;
        if (mc.player != null && currentLevel != null && ServerConfig.current().scopeRendering().enabled()) {
            Eligibility.Decision decision = TaczClientBridge.evaluateForDisplay(mc.player);
            active = decision.eligible();
            zoom = decision.zoom();
        }
        // Drop stale targets when no update arrived within the grace window.
        if (tick - received > Math.max(40, interval * 3)) targets.clear();
        // While inactive no repair runs, and absences are forgotten so their grace time restarts
        // when active again.
        if (!active || currentLevel == null) {
            missing.clear();
            return;
        }
        repairMissing();
        for (Pose pose : targets.values()) {
            ScopeTargetsPayload.Target target = pose.target;
            Entity entity = currentLevel.getEntity(target.id());
            if (entity == null || !entity.getUUID().equals(target.uuid()) || entity.isRemoved()) continue;
            // Skip entities the game already ticks itself.
            if (!managesPose(entity) || nativeTicks.contains(entity)) continue;
            if (currentLevel.tickRateManager().isEntityFrozen(entity)) continue;
            // Fraction of the update interval elapsed since receipt: with interval 4, two ticks
            // later gives 0.5; from four ticks on it stays 1, holding the snapshot.
            double amount = Math.clamp((tick - pose.received) / (double) interval, 0.0, 1.0);
            // Interpolate from the pose at receipt towards the server snapshot.
            entity.setOldPosAndRot();
            // setOldPosAndRot runs first so render can lerp by partialTick from last tick's pose
            // to this one.
            entity.setPos(pose.from.lerp(new Vec3(target.x(), target.y(), target.z()), amount));
            entity.setYRot(Mth.rotLerp((float) amount, pose.fromYaw, target.yaw()));
            entity.setXRot(Mth.rotLerp((float) amount, pose.fromPitch, target.pitch()));
            if (entity instanceof LivingEntity living) {
                // The previous head and body yaw are copied into the O fields for the same
                // per-frame lerp.
                living.yHeadRotO = living.yHeadRot;
                living.yHeadRot = Mth.rotLerp((float) amount, pose.fromHead, target.headYaw());
                living.yBodyRotO = living.yBodyRot;
                living.yBodyRot = Mth.rotLerp((float) amount, pose.fromBody, target.bodyYaw());
                // Horizontal distance moved this tick, scaled by 4 and capped at 1: moving 0.1
                // blocks gives 0.4.
                float walk = (float) Math.sqrt(Mth.square(entity.getX() - entity.xOld)
                        + Mth.square(entity.getZ() - entity.zOld));
                // Synthesize the walk animation from the interpolated movement.
                living.walkAnimation.update(Math.min(walk * 4.0F, 1.0F), 0.4F);
                // Passes the pose just set with a step count of 0, so the lerp target matches it.
                living.lerpTo(living.getX(), living.getY(), living.getZ(),
                        living.getYRot(), living.getXRot(), 0);
                living.lerpHeadTo(living.yHeadRot, 0);
            }
            // The game does not tick these entities, so their age counter is advanced here.
            entity.tickCount++;
            if (entity instanceof LivingEntity living) RemoteEntityAnimation.advance(living);
        }
    }

    /** Requests missing target entities from the server, at most 8 at a time and every 20 ticks. */
    private static void repairMissing() {
        Set<ScopeEntityRepairPayload.Target> absent = new HashSet<>();
        List<ScopeEntityRepairPayload.Target> request = new ArrayList<>();
        for (Pose pose : targets.values()) {
            ScopeTargetsPayload.Target target = pose.target;
            var resolved = currentLevel.getEntity(target.id());
            if (resolved != null && !resolved.isRemoved() && resolved.getUUID().equals(target.uuid())) continue;
            var key = new ScopeEntityRepairPayload.Target(target.id(), target.uuid());
            absent.add(key);
            // computeIfAbsent keeps the first absence tick, so the grace time counts from when the
            // entity first went missing.
            long absentSince = missing.computeIfAbsent(key, ignored -> tick);
            // A key is requested only when the rate window is open, it has been absent for
            // GRACE_TICKS, and the request is below MAX_TARGETS; the rest wait for a later tick.
            if (tick >= nextRepair && (tick - absentSince) >= ScopeEntityRepairPayload.GRACE_TICKS && request.size() < ScopeEntityRepairPayload.MAX_TARGETS) request.add(key);
        }
        // Forgets entities that reappeared or are no longer targets.
        missing.keySet().retainAll(absent);
        if (request.isEmpty()) return;
        PacketDistributor.sendToServer(new ScopeEntityRepairPayload(currentLevel.dimension().location(), request));
        nextRepair = tick + ScopeEntityRepairPayload.INTERVAL_TICKS;
        // Requested keys restart their absence time, so each one waits GRACE_TICKS again before it
        // is re-sent, besides the INTERVAL_TICKS gap.
        for (var target : request) missing.put(target, tick);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Runs once per frame after entities and never in a shader pack's shadow pass.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || ShaderCompat.shadowPass()) return;
        // Cleared before the active check so counts from an earlier frame do not linger while
        // inactive.
        extraDrawn.clear();
        ScopedOcclusion.beginFrame();
        if (!active || currentLevel == null) return;
        // The view is reported even when there are no targets.
        ScopeViewReporter.report(event, zoom, tick);
        if (targets.isEmpty()) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level != currentLevel) return;
        var camera = event.getCamera();
        Vec3 cameraPos = camera.getPosition();
        var dispatcher = minecraft.getEntityRenderDispatcher();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Current fog range saved for the finally block.
        float fogStart = RenderSystem.getShaderFogStart();
        float fogEnd = RenderSystem.getShaderFogEnd();
        if (buffers == null) {
            byteBuffer = new ByteBufferBuilder(256 << 10);
            buffers = MultiBufferSource.immediate(byteBuffer);
        }
        try {
            // Push the fog out to the configured maximum distance.
            RenderSystem.setShaderFogStart(ServerConfig.current().maxDistance());
            RenderSystem.setShaderFogEnd(ServerConfig.current().maxDistance() + 64);
        // Keep the plant mask alive until the batch has been submitted.
        try (var plants = ScopedOcclusion.render(
                event.getPoseStack(), cameraPos, event.getFrustum(), partialTick)) {
            // Without a complete plant mask nothing is drawn this frame.
            if (!plants.ready()) return;
            // Each target must still resolve to the same live entity, be ready in ScopedOcclusion,
            // be visible to the player, and lie inside the frustum.
            for (Pose pose : targets.values()) {
                ScopeTargetsPayload.Target target = pose.target;
                Entity entity = currentLevel.getEntity(target.id());
                if (entity == null || !entity.getUUID().equals(target.uuid()) || entity.isRemoved()) continue;
                if (!ScopedOcclusion.ready(entity)
                        || entity.isInvisibleTo(minecraft.player)
                        || !event.getFrustum().isVisible(entity.getBoundingBox())) continue;
                double cutoff = ServerConfig.current().maxDistance();
                // Squared distances avoid a root: a cutoff of 256 compares against 65536.
                if (entity.getBoundingBox().getCenter().distanceToSqr(cameraPos) > cutoff * cutoff) continue;
                // Draw only what vanilla will not render itself.
                if (dispatcher.shouldRender(entity, event.getFrustum(), cameraPos.x, cameraPos.y, cameraPos.z)
                        && (currentLevel.isOutsideBuildHeight(entity.blockPosition())
                        || minecraft.levelRenderer.isSectionCompiled(entity.blockPosition()))) continue;
                // Position lerped between last and current tick, then made relative to the camera
                // as the dispatcher expects.
                double renderX = Mth.lerp(partialTick, entity.xOld, entity.getX()) - cameraPos.x;
                double renderY = Mth.lerp(partialTick, entity.yOld, entity.getY()) - cameraPos.y;
                double renderZ = Mth.lerp(partialTick, entity.zOld, entity.getZ()) - cameraPos.z;
                dispatcher.render(entity, renderX, renderY, renderZ,
                        Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot()),
                        partialTick, event.getPoseStack(), buffers, target.light());
                extraDrawn.add(entity.getId());
            }
            buffers.endBatch();
        }
        } finally {
            // Restore the previous fog range.
            RenderSystem.setShaderFogStart(fogStart);
            RenderSystem.setShaderFogEnd(fogEnd);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resets everything tick and render use; closing the buffer makes the next render allocate
        // a new one.
        nativeTicks.clear();
        ScopeViewReporter.reset();
        extraDrawn.clear();
        targets.clear();
        missing.clear();
        nextRepair = 0;
        currentLevel = null;
        active = false;
        if (byteBuffer != null) {
            byteBuffer.close();
            byteBuffer = null;
            buffers = null;
        }
    }
}
