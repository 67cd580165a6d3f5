/*
 * Decides whether a player is within three blocks of a complete two-block rangefinder. nearby
 * scans the blocks around the player's cell for lower halves with an upper half directly above,
 * and keeps the base list per player in a weak map. It reuses that list only while the level,
 * cell, game tick and revision all match, and invalidate bumps the revision so the next call
 * rescans. within measures the distance from a point to a base's 1×2×1 box, and nearby is
 * synchronized because the shared map is not thread-safe.
 */
package tacz.aos.block;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.Vec3;

public final class RangefinderAccess {
    private record Scan(WeakReference<Level> level, BlockPos cell, long tick, long revision, List<BlockPos> bases) {
    }

    /**
     * Keyed weakly by player, so a player who is no longer referenced elsewhere drops out of the
     * cache.
     */
    private static final WeakHashMap<Player, Scan> SCANS = new WeakHashMap<>();
    private static final AtomicLong REVISION = new AtomicLong();

    private RangefinderAccess() {
    }

    public static void invalidate() {
        REVISION.incrementAndGet();
    }

    public static synchronized boolean nearby(Player player) {
        Level level = player.level();
        BlockPos cell = player.blockPosition();
        long tick = level.getGameTime();
        long revision = REVISION.get();
        Scan scan = SCANS.get(player);
        // Because the tick must match, a cached scan is reused only within one game tick, for
        // repeated calls at the same cell.
        if (scan == null || scan.level.get() != level || !scan.cell.equals(cell) || scan.tick != tick || scan.revision != revision) {
            var bases = new ArrayList<BlockPos>();
            // Scans eight columns per axis, from cell minus 4 to cell plus 3. A player at x=10
            // covers 6 through 13, which holds every base whose box can lie within 3 blocks.
            for (int x = cell.getX() - 4; x <= cell.getX() + 3; x++) {
                for (int z = cell.getZ() - 4; z <= cell.getZ() + 3; z++) {
                    // Only look at chunks that are already loaded
                    var chunk = level instanceof ServerLevel server
                            ? server.getChunkSource().getChunkNow(x >> 4, z >> 4)
                            : level.getChunkSource().getChunk(x >> 4, z >> 4, ChunkStatus.FULL, false);
                    // Columns in chunks that are not loaded are skipped, so a base there counts as
                    // absent.
                    if (chunk == null) {
                        continue;
                    }
                    for (int y = cell.getY() - 5; y <= cell.getY() + 3; y++) {
                        // Skips any y whose block above would fall outside the build height, so
                        // the upper-half reads stay in range.
                        if (y < level.getMinBuildHeight() || y + 1 >= level.getMaxBuildHeight()) {
                            continue;
                        }
                        BlockPos pos = new BlockPos(x, y, z);
                        var state = chunk.getBlockState(pos);
                        if (state.is(ModContent.RANGEFINDER.get())
                                && state.getValue(RangefinderBlock.HALF) == DoubleBlockHalf.LOWER
                                && chunk.getBlockState(pos.above()).is(ModContent.RANGEFINDER.get())
                                && chunk.getBlockState(pos.above()).getValue(RangefinderBlock.HALF) == DoubleBlockHalf.UPPER) {
                            bases.add(pos);
                        }
                    }
                }
            }
            scan = new Scan(new WeakReference<>(level), cell.immutable(), tick, revision, List.copyOf(bases));
            SCANS.put(player, scan);
        }
        // Tests against the exact position, not the cell, since the player moves inside a cell
        // between rescans.
        for (var base : scan.bases) {
            if (within(player.position(), base)) {
                return true;
            }
        }
        return false;
    }

    public static boolean within(Vec3 point, BlockPos base) {
        // Per-axis gap between the point and the box [base, base+1], zero when inside. With base
        // x=5 and point x=9.5, max(-4.5, 3.5, 0) gives 3.5.
        double x = Math.max(Math.max(base.getX() - point.x, point.x - base.getX() - 1), 0);
        // The box is two blocks tall, covering both halves.
        double y = Math.max(Math.max(base.getY() - point.y, point.y - base.getY() - 2), 0);
        double z = Math.max(Math.max(base.getZ() - point.z, point.z - base.getZ() - 1), 0);
        // Compares the squared gap with 9, which is a reach of 3 blocks.
        return x * x + y * y + z * z <= 9;
    }
}
