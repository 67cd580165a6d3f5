// Stand-in for Minecraft: net.minecraft.world.level.BlockGetter, members the mod calls only.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    /** Visits every block cell the segment from->to passes through, in order, until the tester returns non-null. */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> tester, Function<C, T> onFail) {
        if (from.equals(to)) return onFail.apply(context);
        // Starts at the exact endpoints; Minecraft first nudges both ends a tiny fraction inward
        // along the segment before taking floors.
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        T result = tester.apply(context, new BlockPos(x, y, z));
        if (result != null) return result;
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double stepX = sx == 0 ? Double.MAX_VALUE : sx / dx, stepY = sy == 0 ? Double.MAX_VALUE : sy / dy, stepZ = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = sx == 0 ? Double.MAX_VALUE : (sx > 0 ? x + 1 - from.x : from.x - x) * stepX;
        double ty = sy == 0 ? Double.MAX_VALUE : (sy > 0 ? y + 1 - from.y : from.y - y) * stepY;
        double tz = sz == 0 ? Double.MAX_VALUE : (sz > 0 ? z + 1 - from.z : from.z - z) * stepZ;
        while (tx <= 1 || ty <= 1 || tz <= 1) {
            if (tx < ty && tx < tz) { x += sx; tx += stepX; }
            else if (ty < tz) { y += sy; ty += stepY; }
            else { z += sz; tz += stepZ; }
            result = tester.apply(context, new BlockPos(x, y, z));
            if (result != null) return result;
        }
        return onFail.apply(context);
    }
}
