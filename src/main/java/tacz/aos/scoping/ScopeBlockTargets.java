/*
 * Picks TACZ target blocks that lie inside a player's padded scope view cone and sends them to
 * that player's client with block state, packed light and update tag. select scans loaded chunks
 * under the player's observation bounds and keeps in-cone targets. It orders them by angle to the
 * line of sight, then fills a list within a target count and a tag byte budget. send wraps that
 * list in a payload for the player's dimension, and clear sends the same payload with no targets.
 */
package tacz.aos.scoping;

import com.tacz.guns.block.entity.TargetBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import tacz.aos.config.ServerConfig;
import tacz.aos.network.ScopeBlockTargetsPayload;

/** Enforces the ADS view cone and packet budgets for TACZ targets. */
public final class ScopeBlockTargets {
    private ScopeBlockTargets() {}

    public static List<ScopeBlockTargetsPayload.Target> select(ServerPlayer player, double zoom, int entities) {
        var settings = ServerConfig.current();
        // The count budget is what remains of maxTrackedEntities after the entities already
        // counted, capped by the payload limit; e.g. 64 tracked and 60 entities leave at most 4
        // targets.
        int permittedTargets = Math.min(ScopeBlockTargetsPayload.MAX_TARGETS, settings.maxTrackedEntities() - entities);
        if (permittedTargets <= 0) return List.of();
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0F);
        // Uses the wider release padding, which scales the half-angle's tangent by 1.35 and caps
        // the result at 30 degrees.
        double padded = ScopeCone.padded(ScopeViews.INSTANCE.halfAngle(player, zoom), ScopeCone.RELEASE_PADDING);
        var chunks = new HashSet<Long>();
        var candidates = new ArrayList<TargetBlockEntity>();
        int inspected = 0;
        // The chunk set skips chunks shared by overlapping bounds. The inspected counter spans
        // every chunk, so the whole scan stops once maxCandidates block entities have been looked
        // at.
        outer:
        for (AABB bounds : ScopeActivity.INSTANCE.observationBounds(player)) {
            // The upper bound is ceil(max) - 1 before the shift, so a box ending exactly at x =
            // 32.0 reaches chunk 1 but not chunk 2, while one ending at 32.5 reaches chunk 2.
            for (int chunkX = (int) Math.floor(bounds.minX) >> 4; chunkX <= (int) Math.ceil(bounds.maxX) - 1 >> 4; chunkX++)
                for (int chunkZ = (int) Math.floor(bounds.minZ) >> 4; chunkZ <= (int) Math.ceil(bounds.maxZ) - 1 >> 4; chunkZ++) {
                    if (!chunks.add(ChunkPos.asLong(chunkX, chunkZ))) continue;
                    // getChunkNow only returns chunks that are already loaded, so the scan never
                    // loads chunks and unloaded ones are skipped.
                    var chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                    if (chunk == null) continue;
                    for (var blockEntity : chunk.getBlockEntities().values()) {
                        if (++inspected > settings.scopeRendering().maxCandidates()) break outer;
                        if (blockEntity instanceof TargetBlockEntity target && !target.isRemoved()) {
                            // The cone test aims at the point one block above the bottom centre,
                            // the top face centre, with a 1.3 radius allowance.
                            Vec3 offset = Vec3.atBottomCenterOf(blockEntity.getBlockPos()).add(0.0, 1.0, 0.0).subtract(eye);
                            if (ScopeCone.containsAtAngle(offset.x, offset.y, offset.z, view.x, view.y, view.z,
                                    1.3, settings.maxDistance(), padded)) candidates.add(target);
                        }
                    }
                }
        }
        // The key is 1 minus the cosine between the block-centre direction and the view, so
        // targets nearest the crosshair come first; ties fall back to the packed position so the
        // order is repeatable.
        candidates.sort(Comparator.comparingDouble((TargetBlockEntity target) -> 1.0 - Vec3.atCenterOf(target.getBlockPos())
                .subtract(eye).normalize().dot(view))
                .thenComparingLong(target -> target.getBlockPos().asLong()));
        var targets = new ArrayList<ScopeBlockTargetsPayload.Target>();
        long bytes = 0;
        for (var target : candidates) {
            if (targets.size() >= permittedTargets) break;
            BlockPos position = target.getBlockPos();
            CompoundTag tag = target.getUpdateTag(level.registryAccess());
            // A tag that is too large alone, or that would push the running total over the limit,
            // is replaced by an empty tag so the block itself can still be sent.
            if (tag.sizeInBytes() > ScopeBlockTargetsPayload.MAX_TAG_BYTES || bytes + tag.sizeInBytes() > ScopeBlockTargetsPayload.MAX_TOTAL_TAG_BYTES) tag = new CompoundTag();
            // Stops once even the empty tag no longer fits the total budget.
            if (bytes + tag.sizeInBytes() > ScopeBlockTargetsPayload.MAX_TOTAL_TAG_BYTES) break;
            bytes += tag.sizeInBytes();
            // Puts block light in bits 4 to 7 and sky light in bits 20 to 23, the vanilla
            // packed-light layout.
            int light = level.getBrightness(LightLayer.BLOCK, position) << 4
                    | level.getBrightness(LightLayer.SKY, position) << 20;
            targets.add(new ScopeBlockTargetsPayload.Target(position, target.getBlockState(), light, tag));
        }
        // Returns an unmodifiable copy.
        return List.copyOf(targets);
    }

    public static void send(ServerPlayer player, double zoom, int entities) {
        PacketDistributor.sendToPlayer(player, new ScopeBlockTargetsPayload(player.level().dimension().location(),
                select(player, zoom, entities)));
    }

    public static void clear(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new ScopeBlockTargetsPayload(player.level().dimension().location(), List.of()));
    }
}
