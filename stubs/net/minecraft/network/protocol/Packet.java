// Stand-in for Minecraft: net.minecraft.network.protocol.Packet, members the mod calls only.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
