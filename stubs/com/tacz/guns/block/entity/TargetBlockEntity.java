// Stand-in for the guns mod: com.tacz.guns.block.entity.TargetBlockEntity, members the mod calls only.
package com.tacz.guns.block.entity;

import net.minecraft.world.level.block.entity.BlockEntity;

public class TargetBlockEntity extends BlockEntity {
}
