// Stand-in for Minecraft: net.minecraft.server.level.ServerLevel, members the mod calls only.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
}
