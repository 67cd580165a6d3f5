/*
 * Draws bullet trails sent by the server on the client. Payloads come in through a receiver
 * registered at client setup. They are checked against the current level, the dimension and, for
 * distant trails, rangefinder proximity, then stored in one of two TrailHistory buffers, stamped
 * with the client tick plus partial tick. A client tick handler advances the shared tick counter,
 * clears both histories when the level changes and expires old samples. After particles render,
 * visible samples become smoke ribbons of up to six pieces each; when ShaderCompat is inactive,
 * discs also mark each shot's moving head. Logout resets all state and frees the vertex buffer.
 */
package tacz.aos.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import tacz.aos.block.RangefinderAccess;
import tacz.aos.network.ScopeNetworking;
import tacz.aos.network.ShotTrailsPayload;
import tacz.aos.trails.TrailAudience;
import tacz.aos.trails.TrailHistory;
import tacz.aos.trails.TrailSegment;
import tacz.aos.trails.TrailStyle;

@EventBusSubscriber(modid = "tacz_aos", value = Dist.CLIENT)
public final class ShotTrails {
    /**
     * Stays null until the registration callback fires; SMOKE_TYPE reads it lazily through the
     * supplier, and render returns early while it is null.
     */
    private static ShaderInstance smokeShader;
    /**
     * Smoke ribbons are translucent UV-and-colour quads without culling; they are depth-tested but
     * write only colour, so trails never hide each other through the depth buffer.
     */
    private static final RenderType SMOKE_TYPE = RenderType.create("tacz_aos_smoke_trail",
        DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 65536, false, false,
        RenderType.CompositeState.builder().setShaderState(new RenderStateShard.ShaderStateShard(() -> smokeShader))
            .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY).setCullState(RenderStateShard.NO_CULL)
            .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST).setWriteMaskState(RenderStateShard.COLOR_WRITE)
            .createCompositeState(false));
    /**
     * Plain colour quads for the head discs, with the same blending and depth rules as the smoke.
     */
    private static final RenderType TYPE = RenderType.create("tacz_aos_shot_trail",
        DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 65536, false, false,
        RenderType.CompositeState.builder().setShaderState(RenderStateShard.POSITION_COLOR_SHADER)
            .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY).setCullState(RenderStateShard.NO_CULL)
            .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST).setWriteMaskState(RenderStateShard.COLOR_WRITE)
            .createCompositeState(false));
    /**
     * Distant trails, shown only while the player is near a rangefinder; localHistory holds
     * localOnly segments, which are clipped to loaded chunks.
     */
    private static final TrailHistory history = new TrailHistory();
    private static final TrailHistory localHistory = new TrailHistory();
    /**
     * Level the histories belong to, compared by identity; any mismatch clears both histories.
     */
    private static ClientLevel level;
    /**
     * Client tick count; it does not advance while paused, so trails freeze with the game. Sample
     * start times and expiry are measured in it.
     */
    private static long tick;
    /**
     * Allocated at 262144 bytes on the first frame with trails and closed at logout.
     */
    private static ByteBufferBuilder bytes;
    private static MultiBufferSource.BufferSource buffers;
    /**
     * Statistics from the latest frame, read through drawnPieces and farthestDrawn.
     */
    private static int lastPieces;
    private static double lastFarthest;
    /**
     * Set each frame; smokeVertex reads it to remap UVs and add lighting for the
     * ShaderTrailMaterials path.
     */
    private static boolean shaderDraw;

    /**
     * The vertex format must match SMOKE_TYPE's POSITION_TEX_COLOR, or the shader's inputs would
     * not line up with the emitted vertices.
     */
    public static void shaders(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
            ResourceLocation.fromNamespaceAndPath("tacz_aos", "smoke_trail"), DefaultVertexFormat.POSITION_TEX_COLOR),
            shader -> smokeShader = shader);
    }

    public static void setup(FMLClientSetupEvent event) {
        // Receivers are installed through enqueueWork so they are set on the main client thread.
        event.enqueueWork(() -> {
            ScopeNetworking.setTrailReceiver(ShotTrails::receive);
            ScopeNetworking.setNearMissReceiver(NearMissSounds::receive);
            ScopeNetworking.setDistantGunshotReceiver(DistantGunshotSounds::receive);
        });
    }

    private static void receive(ShotTrailsPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Drops the payload when there is no level or player, when a distant payload arrives away
        // from a rangefinder, or when it names another dimension.
        if (mc.level == null || mc.player == null
            || (!payload.localOnly() && !RangefinderAccess.nearby(mc.player))
            || !mc.level.dimension().location().equals(payload.dimension())) return;
        if (level != mc.level) {
            history.clear();
            localHistory.clear();
            level = mc.level;
        }
        // Adding the partial tick starts a trail part-way through the current tick instead of
        // snapping to its start.
        double now = tick + mc.getTimer().getGameTimeDeltaPartialTick(false);
        for (TrailSegment segment : payload.segments()) {
            if (payload.localOnly()) {
                // A segment may come back as several pieces or none, depending on which chunks are
                // loaded.
                for (TrailSegment piece : TrailAudience.clip(segment, ShotTrails::hasLocalChunk))
                    localHistory.accept(piece, now);
            }
            else
                history.accept(segment, now);
        }
    }

    public static boolean hasTrails() {
        // Both checks must also pass the level identity test, so stale samples from a previous
        // level never count.
        return level == Minecraft.getInstance().level
            && (localHistory.hasVisibleSamples(visualTime()) || hasDistantTrails());
    }

    public static boolean hasDistantTrails() {
        Minecraft mc = Minecraft.getInstance();
        return level == mc.level && history.hasVisibleSamples(visualTime())
            && mc.player != null && RangefinderAccess.nearby(mc.player);
    }

    public static int drawnPieces() { return lastPieces; }
    public static double farthestDrawn() { return lastFarthest; }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != level) {
            history.clear();
            localHistory.clear();
            level = mc.level;
        }
        if (!mc.isPaused()) tick++;
        // Distant trails are dropped as soon as the player is gone or leaves rangefinder range;
        // the isEmpty test skips the proximity lookup when there is nothing to drop.
        if (mc.player == null || (!history.isEmpty() && !RangefinderAccess.nearby(mc.player)))
            history.clear();
        // Expiry uses the whole tick, so a sample lives until a tick boundary passes its limit.
        history.expire(tick);
        localHistory.expire(tick);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
            || ShaderCompat.shadowPass()) return;
        // Counters reset before any early return, so frames with nothing drawn report zero.
        lastPieces = 0;
        lastFarthest = 0.0;
        Minecraft mc = Minecraft.getInstance();
        if (!hasTrails() || mc.player == null || smokeShader == null) return;
        shaderDraw = ShaderCompat.active();
        if (shaderDraw) ShaderTrailMaterials.prepare();
        RenderType smokeType = shaderDraw ? ShaderTrailMaterials.SMOKE_TYPE : SMOKE_TYPE;
        if (buffers == null) buffers = MultiBufferSource.immediate(bytes = new ByteBufferBuilder(262_144));
        double now = tick + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 eye = camera.getPosition();
        Matrix4f matrix = event.getPoseStack().last().pose();
        // m11 is the projection's vertical scale, so this is one pixel's world size at distance 1.
        // For example, a height of 1080 and m11 of 1.732 give 2/(1080*1.732), about 0.00107. The
        // max calls guard against a zero height or a degenerate matrix.
        double pixelScale = 2.0 / (Math.max(1, mc.getWindow().getHeight())
            * Math.max(0.01, Math.abs(event.getProjectionMatrix().m11())));
        // Holds one head per shot id; a later sample of the same shot replaces the value, so the
        // last visible sample in list order marks the head.
        LinkedHashMap<Integer, TrailHistory.Sample> heads = new LinkedHashMap<>();
        smokeShader.safeGetUniform("SmokeTime").set((float) (now * 0.03));
        VertexConsumer vertices = buffers.getBuffer(smokeType);
        for (TrailHistory.Sample sample : visibleSamples(now)) {
            TrailSegment s = sample.segment();
            // Heads are collected before the piece cap is checked, so samples skipped by the cap
            // can still get a head disc.
            if (!shaderDraw
                && (history.hasMovingHead(s.shot(), now) || localHistory.hasMovingHead(s.shot(), now)))
                heads.put(s.shot(), sample);
            // The bullet crosses one segment per tick. With an age of 0.4, only the first 40% of
            // the segment is drawn.
            double progress = Math.clamp(now - sample.start(), 0.0, 1.0);
            // Caps output at 2048 pieces per frame. It uses continue, not break, so head
            // collection still runs for later samples.
            if (progress <= 0.0 || lastPieces >= 2048) continue;
            Vec3 from = new Vec3(s.x0(), s.y0(), s.z0()), to = new Vec3(s.x1(), s.y1(), s.z1());
            if (!event.getFrustum().isVisible(new AABB(from, to).inflate(0.2))) continue;
            for (int piece = 0; piece < 6 && lastPieces < 2048; piece++) {
                // With progress 0.4, piece 0 covers 0 to 0.167, piece 1 covers 0.167 to 0.333 and
                // piece 2 covers 0.333 to 0.4. Piece 3 then has u1 below u0 and the loop breaks.
                double u0 = piece / 6.0, u1 = Math.min((piece + 1) / 6.0, progress);
                if (u1 <= u0) break;
                // Points further along were passed later, so each end fades by its own age.
                float a0 = TrailStyle.alpha(now - sample.start() - u0, s.speed());
                float a1 = TrailStyle.alpha(now - sample.start() - u1, s.speed());
                if (Math.max(a0, a1) < 0.004) continue;
                Vec3 a = from.lerp(to, u0).subtract(eye), b = from.lerp(to, u1).subtract(eye);
                // 0.5625 is 0.75 squared, so pieces with an end within 0.75 blocks of the eye are
                // skipped.
                if (a.lengthSqr() < 0.5625 || b.lengthSqr() < 0.5625) continue;
                // Crossing the axis with the direction to the midpoint makes the ribbon face the
                // camera; the fallbacks below handle viewing straight along the axis.
                Vec3 axis = b.subtract(a), side = axis.cross(a.add(b).scale(0.5));
                if (axis.lengthSqr() < 1e-12) continue;
                if (side.lengthSqr() < 1e-12) side = axis.cross(new Vec3(0, 1, 0));
                if (side.lengthSqr() < 1e-12) side = axis.cross(new Vec3(1, 0, 0));
                side = side.normalize();
                double age0 = Math.max(0, now - sample.start() - u0), age1 = Math.max(0, now - sample.start() - u1);
                // The low 8 bits of the shot id offset each shot's noise. Because step-1+u at u1=1
                // equals the next step's value at u0=0, the noise runs continuously across
                // segments.
                double phase0 = (s.shot() & 0xff) * 13.371 + (s.step() - 1 + u0) * 1.8;
                double phase1 = (s.shot() & 0xff) * 13.371 + (s.step() - 1 + u1) * 1.8;
                // Width comes from distance and pixel scale, so far trails keep a visible screen
                // size.
                double width0 = width(a.length(), pixelScale), width1 = width(b.length(), pixelScale);
                Vec3 smokeA = a.add(side.scale(width0 * TrailStyle.smokeOffset(phase0, age0)));
                Vec3 smokeB = b.add(side.scale(width1 * TrailStyle.smokeOffset(phase1, age1)));
                smokeBand(vertices, matrix, smokeA, smokeB, side,
                    width0 * 1.9 * TrailStyle.smokeWidth(phase0, age0),
                    width1 * 1.9 * TrailStyle.smokeWidth(phase1, age1),
                    (float) phase0, (float) phase1, a0, a1);
                lastPieces++;
                lastFarthest = Math.max(lastFarthest, b.length());
            }
        }
        // The smoke is flushed before any heads are drawn; the shader path draws no head discs at
        // all.
        buffers.endBatch(smokeType);
        if (shaderDraw) return;
        vertices = buffers.getBuffer(TYPE);
        // These basis vectors come from the camera rotation, so each disc faces the viewer.
        Vec3 right = vector(new Vector3f(1, 0, 0).rotate(camera.rotation()));
        Vec3 up = vector(new Vector3f(0, 1, 0).rotate(camera.rotation()));
        for (TrailHistory.Sample sample : heads.values()) {
            TrailSegment s = sample.segment();
            double progress = Math.clamp(now - sample.start(), 0.0, 1.0);
            if (progress <= 0.0) continue;
            Vec3 point = new Vec3(s.x0(), s.y0(), s.z0()).lerp(new Vec3(s.x1(), s.y1(), s.z1()), progress);
            if (!event.getFrustum().isVisible(new AABB(point, point).inflate(0.2))) continue;
            point = point.subtract(eye);
            if (point.lengthSqr() < 0.5625) continue;
            // Head brightness follows the age past the one tick the bullet spends crossing the
            // segment.
            float alpha = TrailStyle.alpha(Math.max(0, now - sample.start() - 1.0), s.speed());
            double width = width(point.length(), pixelScale);
            // A wide, faint halo is drawn first, then a narrower, brighter core clamped to full
            // alpha.
            disc(vertices, matrix, point, right, up, width * 3.5, alpha * 0.3f);
            disc(vertices, matrix, point, right, up, width * 2.0, Math.min(1f, alpha * 1.3f));
        }
        buffers.endBatch(TYPE);
    }

    static boolean hasLocalChunk(int x, int z) {
        ClientLevel world = Minecraft.getInstance().level;
        // Passing false for loading returns only chunks already at FULL status, so this never
        // triggers chunk loading.
        return world != null && world.getChunkSource()
            .getChunk(x, z, ChunkStatus.FULL, false) != null;
    }

    private static double visualTime() {
        return tick + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
    }

    private static List<TrailHistory.Sample> visibleSamples(double now) {
        ArrayList<TrailHistory.Sample> result = new ArrayList<>();
        // Rechecks rangefinder proximity each frame. Local samples are clipped again so chunks
        // unloaded since receipt drop out, and each piece keeps its original start time.
        if (hasDistantTrails()) result.addAll(history.visibleSamples(now));
        for (TrailHistory.Sample sample : localHistory.visibleSamples(now)) {
            for (TrailSegment piece : TrailAudience.clip(sample.segment(), ShotTrails::hasLocalChunk))
                result.add(new TrailHistory.Sample(piece, sample.start()));
        }
        return result;
    }

    private static double width(double distance, double pixelScale) {
        return TrailStyle.halfWidth(distance, pixelScale);
    }

    private static Vec3 vector(Vector3f v) { return new Vec3(v.x, v.y, v.z); }

    private static void vertex(VertexConsumer out, Matrix4f matrix, Vec3 p, float alpha) {
        out.addVertex(matrix, (float) p.x, (float) p.y, (float) p.z)
            .setColor(0.92F, 0.93F, 0.94F, alpha);
    }

    private static void smokeVertex(VertexConsumer out, Matrix4f matrix, Vec3 p,
                                    float u, float v, float alpha) {
        out.addVertex(matrix, (float) p.x, (float) p.y, (float) p.z)
            .setUv(shaderDraw ? u * 0.125f : u, shaderDraw ? (v + 1f) * 0.5f : v)
            .setColor(0.88F, 0.89F, 0.90F, alpha);
        if (shaderDraw) out.setLight(15_728_880);
    }

    private static void smokeBand(VertexConsumer out, Matrix4f matrix, Vec3 a, Vec3 b,
                                  Vec3 side, double width0, double width1, float u0,
                                  float u1, float alpha0, float alpha1) {
        // The corners run around the quad in order, with v going from -1 to 1 across the band so
        // the shader can fade its edges.
        smokeVertex(out, matrix, a.add(side.scale(-width0)), u0, -1f, alpha0);
        smokeVertex(out, matrix, a.add(side.scale(width0)), u0, 1f, alpha0);
        smokeVertex(out, matrix, b.add(side.scale(width1)), u1, 1f, alpha1);
        smokeVertex(out, matrix, b.add(side.scale(-width1)), u1, -1f, alpha1);
    }

    private static void disc(VertexConsumer out, Matrix4f matrix, Vec3 point,
                             Vec3 right, Vec3 up, double radius, float alpha) {
        // Eight 45-degree wedges, each made of two quads. The first is a solid inner quad with the
        // centre repeated, reaching 35% of the radius; the second is an outer ring quad that fades
        // to zero alpha at the full radius.
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4, b = (i + 1) * Math.PI / 4;
            Vec3 ra = right.scale(Math.cos(a) * radius).add(up.scale(Math.sin(a) * radius));
            Vec3 rb = right.scale(Math.cos(b) * radius).add(up.scale(Math.sin(b) * radius));
            vertex(out, matrix, point, alpha);
            vertex(out, matrix, point.add(ra.scale(0.35)), alpha);
            vertex(out, matrix, point.add(rb.scale(0.35)), alpha);
            vertex(out, matrix, point, alpha);
            vertex(out, matrix, point.add(ra.scale(0.35)), alpha);
            vertex(out, matrix, point.add(ra), 0f);
            vertex(out, matrix, point.add(rb), 0f);
            vertex(out, matrix, point.add(rb.scale(0.35)), alpha);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        history.clear();
        localHistory.clear();
        level = null;
        // Resetting tick is safe because both histories were just cleared, so no sample still
        // holds an older start time.
        tick = 0;
        lastPieces = 0;
        if (bytes != null) {
            bytes.close();
            bytes = null;
            buffers = null;
        }
    }
}
