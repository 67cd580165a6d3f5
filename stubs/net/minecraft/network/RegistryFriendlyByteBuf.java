// Stand-in for Minecraft: net.minecraft.network.RegistryFriendlyByteBuf, members the mod calls only.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
