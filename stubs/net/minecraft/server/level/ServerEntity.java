// Stand-in for Minecraft: net.minecraft.server.level.ServerEntity, members the mod calls only.
package net.minecraft.server.level;

public class ServerEntity {
}
