// Stand-in for Minecraft: net.minecraft.network.protocol.common.custom.CustomPacketPayload, members the mod calls only.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
