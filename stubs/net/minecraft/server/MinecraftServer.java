// Stand-in for Minecraft: net.minecraft.server.MinecraftServer, members the mod calls only.
package net.minecraft.server;

public class MinecraftServer {
}
