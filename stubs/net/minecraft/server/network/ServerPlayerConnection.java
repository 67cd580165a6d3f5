// Stand-in for Minecraft: net.minecraft.server.network.ServerPlayerConnection, members the mod calls only.
package net.minecraft.server.network;

public interface ServerPlayerConnection {
}
