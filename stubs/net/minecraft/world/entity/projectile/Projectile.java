// Stand-in for Minecraft: net.minecraft.world.entity.projectile.Projectile, members the mod calls only.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class Projectile extends Entity {
}
