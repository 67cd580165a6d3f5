/*
 * Keeps client-only TargetBlockEntity copies for the positions listed in each
 * ScopeBlockTargetsPayload, so those targets can be ticked, ray-picked and drawn while scoped.
 * receive replaces the whole set on each payload and reuses an entity when its data is unchanged.
 * tick advances a local counter, animates every entry, and drops them all when the level changes
 * or no payload has arrived for over 40 ticks. pick and render only act while
 * ScopedRendering.active() and on the level the set was built for.
 */
package tacz.aos.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.block.entity.TargetBlockEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import tacz.aos.config.ServerConfig;
import tacz.aos.network.ScopeBlockTargetsPayload;
import tacz.aos.network.ScopeNetworking;

@EventBusSubscriber(modid = "tacz_aos", value = Dist.CLIENT)
public final class ScopedBlockRendering {

    /**
     * visual is the client-side entity that is ticked and rendered, light is the packed light
     * handed to its renderer, and data is the received tag kept to detect changes.
     */
    private record Entry(TargetBlockEntity visual, int light, CompoundTag data) {
    }

    /**
     * Insertion-ordered, so ticking, picking and drawing follow the payload's order.
     */
    private static final Map<BlockPos, Entry> targets = new LinkedHashMap<>();

    private static ClientLevel level;

    private static long tick;

    /**
     * Value of tick when the last payload was applied; tick() clears targets once more than 40
     * ticks pass without one.
     */
    private static long received;

    private static int draws;

    public static int draws() {
        return draws;
    }

    public static int count() {
        return targets.size();
    }

    public static TargetBlockEntity visual(BlockPos pos) {
        var entry = targets.get(pos);
        return entry == null ? null : entry.visual;
    }

    public static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> ScopeNetworking.setBlockTargetReceiver(ScopedBlockRendering::receive));
    }

    /**
     * Payloads for another dimension, or arriving with no level loaded, are ignored.
     */
    private static void receive(ScopeBlockTargetsPayload payload) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !minecraft.level.dimension().location().equals(payload.dimension())) {
            return;
        }
        if (level != minecraft.level) {
            targets.clear();
            level = minecraft.level;
        }
        // A fresh map means positions missing from this payload are dropped, while positions
        // present in both keep their entity.
        var next = new LinkedHashMap<BlockPos, Entry>();
        for (var entry : payload.targets()) {
            var old = targets.get(entry.pos());
            // A new entity is built only when the tag differs; copying rot and oRot from the old
            // one keeps its rotation continuous instead of restarting it.
            var metadataChanged = old == null || !old.data.equals(entry.data());
            var visual = metadataChanged ? new TargetBlockEntity(entry.pos(), entry.state()) : old.visual;
            if (old != null && metadataChanged) {
                visual.rot = old.visual.rot;
                visual.oRot = old.visual.oRot;
            }
            // Level and state are set on reused entities too, since the block state can change
            // while the tag stays equal.
            visual.setLevel(level);
            visual.setBlockState(entry.state());
            if (metadataChanged) {
                visual.loadWithComponents(entry.data(), level.registryAccess());
            }
            next.put(entry.pos(), new Entry(visual, entry.light(), entry.data()));
        }
        targets.clear();
        targets.putAll(next);
        received = tick;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        tick++;
        var minecraft = Minecraft.getInstance();
        // Example: received 100 and tick now 141 gives 41 > 40, so all targets are cleared.
        if (level != minecraft.level || tick - received > 40) {
            targets.clear();
            level = minecraft.level;
        }
        if (level == null) {
            return;
        }
        for (var entry : targets.values()) {
            TargetBlockEntity.clientTick(level, entry.visual.getBlockPos(),
                    entry.visual.getBlockState(), entry.visual);
        }
    }

    /**
     * Finds a closer hit among the tracked targets. best is the nearest point found so far, or
     * null; the ray is cut at its distance, or at max when null. Each target is tested as two
     * blocks, its own and the one above, with the lower and upper half shapes. Returns the closer
     * point, or best unchanged.
     */
    public static Vec3 pick(Vec3 eye, Vec3 direction, double max, Vec3 best) {
        if (!ScopedRendering.active() || level != Minecraft.getInstance().level) {
            return best;
        }
        var distance = best == null ? max : eye.distanceTo(best);
        var endPos = eye.add(direction.scale(distance));
        for (var entry : targets.values()) {
            for (var half = 0; half < 2; half++) {
                var pos = entry.visual.getBlockPos().above(half);
                var state = entry.visual.getBlockState().setValue(TargetBlock.HALF,
                        half == 0 ? DoubleBlockHalf.LOWER : DoubleBlockHalf.UPPER);
                var hit = state.getShape(EmptyBlockGetter.INSTANCE, pos).clip(eye, endPos, pos);
                // Example: best is 30 away and a half is hit at 25, so best moves there and later
                // targets must beat 25.
                if (hit != null && eye.distanceTo(hit.getLocation()) < distance) {
                    best = hit.getLocation();
                    distance = eye.distanceTo(best);
                }
            }
        }
        return best;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES || ShaderCompat.shadowPass()) {
            return;
        }
        // Cleared before the remaining checks, so draws() reads 0 for a frame at this stage where
        // nothing is drawn.
        draws = 0;
        var minecraft = Minecraft.getInstance();
        if (!ScopedRendering.active() || minecraft.level != level || level == null || minecraft.player == null) {
            return;
        }
        // Fog is saved here and restored in finally, so the widened range never outlives this
        // method even if a renderer throws.
        var fogStart = RenderSystem.getShaderFogStart();
        var fogEnd = RenderSystem.getShaderFogEnd();
        var source = minecraft.renderBuffers().bufferSource();
        var pose = event.getPoseStack();
        var eye = event.getCamera().getPosition();
        try {
            // Flushes geometry already buffered so it is drawn before the fog range changes.
            source.endBatch();
            // Fog starts at the configured max distance and fades out over 64 more blocks.
            RenderSystem.setShaderFogStart(ServerConfig.current().maxDistance());
            RenderSystem.setShaderFogEnd(ServerConfig.current().maxDistance() + 64);
            for (var entry : targets.values()) {
                var target = entry.visual;
                var pos = target.getBlockPos();
                // Skips targets whose centre is beyond the max distance (compared squared) or
                // whose two-block-tall box, grown by half a block, is outside the frustum.
                if (Vec3.atCenterOf(pos).distanceToSqr(eye) > Math.pow(ServerConfig.current().maxDistance(), 2) ||
                        !event.getFrustum().isVisible(new AABB(pos)
                                .expandTowards(0, 1, 0).inflate(0.5))) {
                    continue;
                }
                // The real block entity is rendered by vanilla when its chunk is loaded.
                var chunk = level.getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false);
                if (chunk != null && chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.CHECK) instanceof TargetBlockEntity) {
                    continue;
                }
                var renderer = minecraft.getBlockEntityRenderDispatcher().getRenderer(target);
                if (renderer == null) {
                    continue;
                }
                pose.pushPose();
                try {
                    // The pose is camera-relative, so the block is placed at its offset from the
                    // eye.
                    pose.translate(pos.getX() - eye.x, pos.getY() - eye.y, pos.getZ() - eye.z);
                    renderer.render(target, event.getPartialTick().getGameTimeDeltaPartialTick(false), pose, source,
                            entry.light, OverlayTexture.NO_OVERLAY);
                    draws++;
                } finally {
                    pose.popPose();
                }
            }
            // Draws the targets' geometry while the changed fog is still set.
            source.endBatch();
        } finally {
            RenderSystem.setShaderFogStart(fogStart);
            RenderSystem.setShaderFogEnd(fogEnd);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logout returns every field to its start, so a new session starts with no targets and
        // zeroed counters.
        targets.clear();
        level = null;
        tick = 0;
        received = 0;
        draws = 0;
    }
}
