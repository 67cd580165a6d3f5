// Stand-in for the guns mod: com.tacz.guns.entity.EntityKineticBullet, members the mod calls only.
package com.tacz.guns.entity;

import net.minecraft.world.entity.projectile.Projectile;

public class EntityKineticBullet extends Projectile {
}
