// Stand-in for Minecraft: net.minecraft.network.protocol.game.ClientboundBundlePacket, members the mod calls only.
package net.minecraft.network.protocol.game;

public class ClientboundBundlePacket {
}
