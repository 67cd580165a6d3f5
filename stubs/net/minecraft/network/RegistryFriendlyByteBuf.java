// Stand-in for Minecraft: net.minecraft.network.RegistryFriendlyByteBuf, members the mod calls only.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
