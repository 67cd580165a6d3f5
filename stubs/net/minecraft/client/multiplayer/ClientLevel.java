// Stand-in for Minecraft: net.minecraft.client.multiplayer.ClientLevel, members the mod calls only.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
