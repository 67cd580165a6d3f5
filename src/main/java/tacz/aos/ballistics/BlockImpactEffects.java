/*
 * Rebuilds the block hit that a scoped step ended on and produces its impact effects. liveHit
 * recomputes the impact point from start + movement × fraction. It then searches the surrounding
 * 3×3×3 blocks in already-loaded chunks for a collision shape whose ray clip lands on that point.
 * targetHit passes a hit on a target block back to the bullet's own block-hit handling. Any other
 * hit becomes a bullet-hole particle sent to nearby players whose client tracks that chunk.
 */
package tacz.aos.ballistics;

import com.tacz.guns.block.TargetBlock;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.particles.BulletHoleOption;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import tacz.aos.mixin.ChunkMapAccessor;
import tacz.aos.mixin.KineticBulletAccessor;
import tacz.aos.terrain.CollisionCell;
import tacz.aos.terrain.StaticCollisionShapes;

public final class BlockImpactEffects {
    private BlockImpactEffects() { }

    /**
     * Returns null when no neighbouring block yields a clip at the impact point.
     */
    public static BlockHitResult liveHit(ServerLevel level, Vec3 start, Vec3 movement, double fraction) {
        Vec3 impact = start.add(movement.scale(fraction));
        BlockPos center = BlockPos.containing(impact);
        BlockHitResult best = null;
        // Neighbours are searched because an impact lying exactly on a face rounds into the block
        // beyond it: x = 5.0 gives block 5, though the struck face may belong to block 4.
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
            BlockPos pos = center.offset(x, y, z);
            if (level.isOutsideBuildHeight(pos)) continue;
            // getChunkNow never loads a chunk, so blocks in unloaded chunks are skipped rather
            // than forcing a load.
            LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
            if (chunk == null) continue;
            BlockState state = chunk.getBlockState(pos);
            boolean target = state.getBlock() instanceof TargetBlock;
            // Blocks classified as CONSERVATIVE are skipped unless they are target blocks.
            if (!target && StaticCollisionShapes.classify(state).kind() == CollisionCell.Kind.CONSERVATIVE) continue;
            // Target blocks use their in-world shape at pos, and other blocks use the shape
            // computed against an empty world. The ray is extended 0.001 past the step's end so a
            // hit exactly at the end is not lost.
            BlockHitResult hit = (target ? state.getCollisionShape(chunk, pos) : state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO)).clip(start, start.add(movement).add(movement.normalize().scale(.001)), pos);
            // Only hits within 0.001 blocks of the rebuilt impact point count (squared distance
            // below 1e-6), which rejects other faces the ray crosses elsewhere.
            if (hit == null || hit.getLocation().distanceToSqr(impact) >= 1.0e-6) continue;
            // When several blocks match, the one nearest the ray start wins.
            if (best == null || hit.getLocation().distanceToSqr(start) < best.getLocation().distanceToSqr(start)) best = hit;
        }
        return best;
    }

    public static void targetHit(ServerLevel level, EntityKineticBullet bullet, Vec3 start, Vec3 movement, double fraction) {
        BlockHitResult hit = liveHit(level, start, movement, fraction);
        if (hit == null) return;
        LevelChunk chunk = level.getChunkSource().getChunkNow(hit.getBlockPos().getX() >> 4, hit.getBlockPos().getZ() >> 4);
        // The block state is read again at the chosen position; if its chunk is no longer loaded,
        // the hit falls through to the particle path.
        if (chunk != null && chunk.getBlockState(hit.getBlockPos()).getBlock() instanceof TargetBlock) {
            ((KineticBulletAccessor) bullet).tacz_aos$hitBlock(hit, start, start.add(movement));
            return;
        }
        Vec3 p = hit.getLocation();
        BlockPos block = hit.getBlockPos();
        // The particle carries the hit face, the block, and the ammo, gun and display ids the
        // client needs to draw the hole.
        BulletHoleOption option = new BulletHoleOption(hit.getDirection(), block, bullet.getAmmoId().toString(), bullet.getGunId().toString(), bullet.getGunDisplayId().toString());
        ChunkMapAccessor map = (ChunkMapAccessor) level.getChunkSource().chunkMap;
        for (ServerPlayer player : level.players()) {
            // 1024 is 32 blocks squared, so only players within 32 blocks whose chunk map tracks
            // the hit chunk receive it.
            if (player.distanceToSqr(p) > 1024.0 || !map.tacz_aos$isChunkTracked(player, block.getX() >> 4, block.getZ() >> 4)) continue;
            level.sendParticles(player, option, false, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
    }
}
