// Stand-in for Minecraft: net.minecraft.network.FriendlyByteBuf, members the mod calls only.
package net.minecraft.network;

public class FriendlyByteBuf {
}
