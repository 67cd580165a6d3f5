// Stand-in for Minecraft: net.minecraft.world.entity.player.Player, members the mod calls only.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
}
