/*
 * Computes the distance to the nearest thing on the first-person view ray and sends it to the
 * server, along with the level, eye and direction, at most once every two game ticks. On each
 * render the candidate is built in steps: a client-side block raycast, then a depth-buffer point
 * that is used if newer and closer, then ScopedBlockRendering.pick, then any closer entity
 * bounding box. The depth point comes from a producer and a consumer. captureTerrain queues a
 * one-pixel GPU read into a free slot of a three-entry ring, guarded by a fence. poll, which runs
 * only when voxy is loaded, collects finished reads and unprojects them with the matrices saved in
 * that slot. All static state belongs to one level and is cleared by reset on a level change or
 * logout.
 */
package tacz.aos.client;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL21C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL32C;
import org.lwjgl.opengl.GL33C;

import tacz.aos.config.ServerConfig;
import tacz.aos.network.ScopeAimPayload;
import tacz.aos.scoping.DepthProjection;

// 计算第一人称视线上最近的可见目标距离并上报服务端
@EventBusSubscriber(modid = "tacz_aos", value = Dist.CLIENT)
public final class VisibleTargetReporter {
    /**
     * One pending depth read. It holds the pack buffer (0 until allocated) and the fence (0 marks
     * the slot free). It also keeps the tick, level, inverse matrix, camera, eye, direction, clear
     * depth, depth convention and NDC sample position from the frame, so poll can unproject the
     * result with that frame's view.
     */
    private static final class Read {
        int buffer;
        long fence;
        long tick;
        ClientLevel level;
        Matrix4f inverse;
        Vec3 camera;
        Vec3 eye;
        Vec3 direction;
        float clear;
        boolean zeroToOne;
        float nx;
        float ny;
    }

    // 深度异步读回的环形缓冲
    private static final Read[] ring = {new Read(), new Read(), new Read()};
    /**
     * The level the current state belongs to; if it differs from the client's level, render and
     * captureTerrain both call reset.
     */
    private static ClientLevel level;
    /**
     * Starts at -100 so that the first frame after a reset passes both the two-tick send throttle
     * and the once-per-tick capture check.
     */
    private static long sent = -100L;
    private static long captured = -100L;
    /**
     * The newest unprojected depth hit, with the eye, direction and tick of the frame it was
     * sampled in; render uses it only while these still match the current view.
     */
    private static Vec3 depthPoint;
    private static Vec3 depthEye;
    private static Vec3 depthDirection;
    private static long depthTick;
    /**
     * The distance last sent to the server, or -1 when nothing was hit.
     */
    public static double lastDistance = -1;

    private VisibleTargetReporter() {}

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Runs once per frame after the level is drawn; shader shadow passes are skipped, so they
        // neither poll nor send.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || ShaderCompat.shadowPass()) {
            return;
        }
        // 切换世界时清空旧的读回状态
        Minecraft mc = Minecraft.getInstance();
        if (level != mc.level) {
            reset();
            level = mc.level;
        }
        // When the view is not first person or TaczClientBridge does not report the player
        // eligible, nothing is sent and the depth point is dropped so it cannot be reused later.
        if (level == null || mc.player == null || !mc.options.getCameraType().isFirstPerson()
                || !TaczClientBridge.evaluateForDisplay(mc.player).eligible()) {
            depthPoint = null;
            return;
        }
        long tick = level.getGameTime();
        // Finished depth reads are collected before the send throttle, so fences are released even
        // on frames that send nothing.
        if (ModList.get().isLoaded("voxy")) {
            poll(tick);
        }
        // For example, after a send at tick 100, the frames at ticks 100 and 101 return here and
        // the one at tick 102 goes on.
        if (tick - sent < 2L) {
            return;
        }
        Vec3 eye = mc.player.getEyePosition();
        Vec3 direction = mc.player.getViewVector(1F).normalize();
        int range = ServerConfig.current().maxDistance();
        BlockHitResult nativeHit = nativeTarget(eye, direction, range);
        Vec3 target = nativeHit == null ? null : nativeHit.getLocation();
        // 只复用同视角的最新深度读回
        if (depthPoint != null && tick - depthTick <= 6L
                && depthEye.distanceToSqr(eye) < 1D
                && depthDirection.dot(direction) > 0.99999D) {
            // The depth point counts only when it is at most six ticks old, the eye has moved less
            // than one block and the view has turned less than about a quarter degree (cosine
            // above 0.99999). It then replaces the block hit only if it lies within range, beyond
            // 0.1 blocks and closer than that hit.
            double distance = eye.distanceTo(depthPoint);
            if (distance <= range && distance > 0.1D
                    && (target == null || distance < eye.distanceTo(target))) {
                target = depthPoint;
            }
        }
        // The candidate so far is passed to ScopedBlockRendering.pick, and whatever it returns,
        // possibly null, becomes the target.
        target = ScopedBlockRendering.pick(eye, direction, range, target);
        // With no target, the entity segment spans the full range.
        double nearest = target == null ? range : eye.distanceTo(target);
        Vec3 end = eye.add(direction.scale(nearest));
        // 更近的实体包围盒命中取代当前目标
        for (Entity entity : level.entitiesForRendering()) {
            // The range is compared squared and multiplied as a double, so a large configured
            // range cannot overflow an int.
            if (entity == mc.player || entity.isRemoved() || !entity.isPickable()
                    || entity.distanceToSqr(mc.player) > (double) range * range) {
                continue;
            }
            Optional<Vec3> hit = entity.getBoundingBox().clip(eye, end);
            // Each box is clipped against the same segment and only hits closer than the current
            // nearest are kept, so the closest box wins whatever the iteration order.
            if (hit.isPresent() && eye.distanceTo(hit.get()) < nearest) {
                target = hit.get();
                nearest = eye.distanceTo(target);
            }
        }
        // -1 is sent when nothing was hit, even though the entity search used the full range.
        lastDistance = target == null ? -1D : eye.distanceTo(target);
        PacketDistributor.sendToServer(
                new ScopeAimPayload(level.dimension().location(), eye, direction, lastDistance));
        // Recording the tick arms the two-tick throttle.
        sent = tick;
    }

    /**
     * Runs a block raycast from the eye for range blocks, using only chunks the client already
     * holds, and returns null when no block is hit.
     */
    private static BlockHitResult nativeTarget(Vec3 eye, Vec3 direction, int range) {
        Minecraft mc = Minecraft.getInstance();
        int cx = mc.player.chunkPosition().x;
        int cz = mc.player.chunkPosition().z;
        int radius = mc.options.getEffectiveRenderDistance();
        // 只查询渲染距离内客户端已加载的区块，不请求加载
        BlockHitResult result = BlockGetter.traverseBlocks(eye, eye.add(direction.scale(range)), Boolean.TRUE,
                (ignore, pos) -> {
                    // Shifting right by 4 floors negative coordinates (x = -1 is chunk -1). With
                    // the player in chunk 0 and a render distance of 12, x = 207 is in chunk 12
                    // and is checked, while x = 208 is in chunk 13. A non-null miss stops
                    // traverseBlocks at once, so the ray gives up at the first out-of-range or
                    // unloaded chunk.
                    if (Math.abs((pos.getX() >> 4) - cx) > radius || Math.abs((pos.getZ() >> 4) - cz) > radius) {
                        return BlockHitResult.miss(eye,
                                Direction.UP, pos);
                    }
                    LevelChunk chunk = level.getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4,
                            ChunkStatus.FULL, false);
                    if (chunk == null) {
                        return BlockHitResult.miss(eye, Direction.UP, pos);
                    }
                    BlockState state = chunk.getBlockState(pos);
                    // A null clip means the block's shape was missed, and the traversal moves on
                    // to the next block.
                    return state.getShape(chunk, pos).clip(eye, eye.add(direction.scale(range)), pos);
                },
                ignore -> BlockHitResult.miss(eye, Direction.UP,
                        BlockPos.containing(eye)));
        // The fallback miss returned when the walk finds nothing, and the early misses above, both
        // become null here.
        return result.getType() == HitResult.Type.BLOCK ? result : null;
    }

    private static void poll(long tick) {
        // The caller's pixel-pack binding is restored in finally, because the loop rebinds it.
        int previous = GL33C.glGetInteger(GL21C.GL_PIXEL_PACK_BUFFER_BINDING);
        try {
            for (Read r : ring) {
                if (r.fence == 0L) {
                    continue;
                }
                // 读回未完成就保留旧目标，避免等待 GPU
                int status = GL33C.glClientWaitSync(r.fence, 0, 0L);
                if (status == GL33C.GL_TIMEOUT_EXPIRED) {
                    continue;
                }
                // A finished or failed fence is deleted and zeroed, which frees the slot for
                // captureTerrain.
                GL33C.glDeleteSync(r.fence);
                r.fence = 0L;
                // 同步失败、世界变化或采样过期时丢弃该读回
                if (status == GL33C.GL_WAIT_FAILED || r.level != level || tick - r.tick > 6L) {
                    continue;
                }
                GL33C.glBindBuffer(GL21C.GL_PIXEL_PACK_BUFFER, r.buffer);
                float[] values = new float[1];
                // The buffer holds exactly one float, the depth written by captureTerrain's
                // glReadPixels.
                GL33C.glGetBufferSubData(GL21C.GL_PIXEL_PACK_BUFFER, 0L, values);
                float depth = values[0];
                // 较旧的读回不覆盖更新的深度点
                if (r.tick < depthTick) {
                    continue;
                }
                depthTick = r.tick;
                // The point is cleared before unprojecting, so a newer sample that fails or lands
                // behind the eye removes the older point instead of leaving it in place.
                depthPoint = null;
                // 使用采样帧的相机矩阵反投影
                Vec3 point = DepthProjection.unproject(depth, r.clear, r.nx, r.ny, r.zeroToOne, r.inverse, r.camera);
                // 位于视线后方的点丢弃
                if (point == null || point.subtract(r.eye).dot(r.direction) <= 0D) {
                    continue;
                }
                // The eye and direction are taken from the sample's frame, and render compares
                // them against the current view.
                depthPoint = point;
                depthEye = r.eye;
                depthDirection = r.direction;
            }
        } finally {
            GL33C.glBindBuffer(GL21C.GL_PIXEL_PACK_BUFFER, previous);
        }
    }

    /**
     * Queues an asynchronous one-pixel depth read from the given framebuffer, storing the frame's
     * matrix and camera so poll can collect and unproject it later.
     */
    public static void captureTerrain(int framebuffer, int width, int height, Matrix4f mvp, Vec3 camera,
            boolean zeroToOne, float clear) {
        Minecraft mc = Minecraft.getInstance();
        if (ShaderCompat.shadowPass()) {
            return;
        }
        if (level != mc.level) {
            reset();
            level = mc.level;
        }
        if (level == null || mc.player == null || !mc.options.getCameraType().isFirstPerson()
                || !TaczClientBridge.evaluateForDisplay(mc.player).eligible()) {
            return;
        }
        long tick = level.getGameTime();
        // Captures at most once per game tick, and ignores zero-sized targets.
        if (tick == captured || width <= 0 || height <= 0) {
            return;
        }
        // Takes the first slot without a fence; when all three reads are still pending, the frame
        // is skipped instead of waiting.
        Read read = null;
        for (Read item : ring) {
            if (item.fence == 0L) {
                read = item;
                break;
            }
        }
        if (read == null) {
            return;
        }
        // 保存并恢复被修改的 GL 状态，避免影响后续渲染
        int packBuffer = GL33C.glGetInteger(GL21C.GL_PIXEL_PACK_BUFFER_BINDING);
        int readFramebuffer = GL33C.glGetInteger(GL30C.GL_READ_FRAMEBUFFER_BINDING);
        int packRow = GL33C.glGetInteger(GL11C.GL_PACK_ROW_LENGTH);
        int packSkipRows = GL33C.glGetInteger(GL11C.GL_PACK_SKIP_ROWS);
        int packSkipPixels = GL33C.glGetInteger(GL11C.GL_PACK_SKIP_PIXELS);
        try {
            // Buffers are created lazily and reused until reset deletes them.
            if (read.buffer == 0) {
                read.buffer = GL33C.glGenBuffers();
            }
            GL33C.glBindBuffer(GL21C.GL_PIXEL_PACK_BUFFER, read.buffer);
            // Allocates four bytes, one float. With a pack buffer bound, glReadPixels writes into
            // it at offset 0 instead of client memory, so the call does not wait for the GPU.
            GL33C.glBufferData(GL21C.GL_PIXEL_PACK_BUFFER, Float.BYTES, GL15C.GL_STREAM_READ);
            // Zeroed pack parameters make the single pixel land at offset 0.
            GL33C.glPixelStorei(GL11C.GL_PACK_ROW_LENGTH, 0);
            GL33C.glPixelStorei(GL11C.GL_PACK_SKIP_ROWS, 0);
            GL33C.glPixelStorei(GL11C.GL_PACK_SKIP_PIXELS, 0);
            GL33C.glBindFramebuffer(GL30C.GL_READ_FRAMEBUFFER, framebuffer);
            // 只读取屏幕中心一个像素的深度
            int x = width / 2;
            int y = height / 2;
            GL33C.glReadPixels(x, y, 1, 1, GL11C.GL_DEPTH_COMPONENT, GL11C.GL_FLOAT, 0L);
            // The fence keeps the slot busy until poll sees that the copy has finished.
            read.fence = GL33C.glFenceSync(GL32C.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
            read.level = level;
            read.tick = tick;
            read.clear = clear;
            read.zeroToOne = zeroToOne;
            // The matrix is copied before inverting, so the caller's matrix is left unchanged.
            read.inverse = new Matrix4f(mvp).invert();
            read.camera = camera;
            read.eye = mc.player.getEyePosition();
            read.direction = mc.player.getViewVector(1F).normalize();
            // 采样像素中心的 NDC 坐标
            read.nx = 2F * (x + 0.5F) / width - 1F;
            read.ny = 2F * (y + 0.5F) / height - 1F;
            // Marks this tick as captured for the once-per-tick check above.
            captured = tick;
        } finally {
            GL33C.glBindBuffer(GL21C.GL_PIXEL_PACK_BUFFER, packBuffer);
            GL33C.glBindFramebuffer(GL30C.GL_READ_FRAMEBUFFER, readFramebuffer);
            GL33C.glPixelStorei(GL11C.GL_PACK_ROW_LENGTH, packRow);
            GL33C.glPixelStorei(GL11C.GL_PACK_SKIP_ROWS, packSkipRows);
            GL33C.glPixelStorei(GL11C.GL_PACK_SKIP_PIXELS, packSkipPixels);
        }
    }

    /**
     * Deletes every fence and buffer, frees all slots and returns the throttle and depth state to
     * their starting values; the level field itself is left to the caller.
     */
    private static void reset() {
        for (Read read : ring) {
            if (read.fence != 0L) {
                GL33C.glDeleteSync(read.fence);
            }
            if (read.buffer != 0) {
                GL33C.glDeleteBuffers(read.buffer);
            }
            read.fence = 0L;
            read.buffer = 0;
            read.level = null;
        }
        captured = -100L;
        sent = -100L;
        depthPoint = null;
        depthTick = 0L;
        lastDistance = -1D;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
        // Also clearing level makes the first render in the next world go through the level-change
        // path.
        level = null;
    }
}
