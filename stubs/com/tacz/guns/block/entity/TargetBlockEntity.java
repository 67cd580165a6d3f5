// Stand-in for the guns mod: com.tacz.guns.block.entity.TargetBlockEntity, members the mod calls only.
package com.tacz.guns.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The target's board angle: a hit knocks it down, and it rises back over 20 client ticks. */
public class TargetBlockEntity extends BlockEntity {
    public static final float DOWN = 90.0F;
    public float rot;
    public float oRot;

    public TargetBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public void hit() {
        rot = DOWN;
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, TargetBlockEntity target) {
        target.oRot = target.rot;
        target.rot = Math.max(0.0F, target.rot - DOWN / 20);
    }
}
