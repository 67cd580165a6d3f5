// Stand-in for the guns mod: com.tacz.guns.block.TargetBlock, members the mod calls only.
package com.tacz.guns.block;

import net.minecraft.world.level.block.Block;

public class TargetBlock extends Block {
}
