// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientGamePacketListener, members the mod calls only.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
