// Stand-in for Minecraft: net.minecraft.client.player.LocalPlayer, members the mod calls only.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
}
