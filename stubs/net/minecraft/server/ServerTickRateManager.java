// Stand-in for Minecraft: net.minecraft.server.ServerTickRateManager, the server's tick freeze state.
package net.minecraft.server;

import net.minecraft.world.TickRateManager;

public class ServerTickRateManager extends TickRateManager {
}
