// Stand-in for the guns mod: com.tacz.guns.particles.BulletHoleOption, members the mod calls only.
package com.tacz.guns.particles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A bullet-hole particle request on one face of a block. */
public record BulletHoleOption(Direction direction, BlockPos pos, String ammoId, String gunId, String gunDisplayId) {
}
