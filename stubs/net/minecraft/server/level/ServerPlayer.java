// Stand-in for Minecraft: net.minecraft.server.level.ServerPlayer, members the mod calls only.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
}
