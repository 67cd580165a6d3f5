// Stand-in for the guns mod: com.tacz.guns.util.TacHitResult, members the mod calls only.
package com.tacz.guns.util;

import net.minecraft.world.phys.EntityHitResult;

public class TacHitResult extends EntityHitResult {
}
