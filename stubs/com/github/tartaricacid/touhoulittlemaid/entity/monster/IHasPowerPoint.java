// Stand-in for Touhou Little Maid: com.github.tartaricacid.touhoulittlemaid.entity.monster.IHasPowerPoint, members the mod calls only.
package com.github.tartaricacid.touhoulittlemaid.entity.monster;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityPowerPoint;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A monster that leaves power points where it dies. */
public interface IHasPowerPoint {
    int getPowerPoint();

    /** Spawns the victim's power points, one orb per point, at its position. */
    default void dropPowerPoint(LivingEntity victim) {
        Level level = victim.level();
        if (level.isClientSide()) return;
        for (int i = 0; i < getPowerPoint(); i++) {
            level.addFreshEntity(new EntityPowerPoint(level, victim.getX(), victim.getY(), victim.getZ(), 1));
        }
    }
}
