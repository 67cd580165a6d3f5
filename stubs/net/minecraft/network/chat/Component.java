// Stand-in for Minecraft: net.minecraft.network.chat.Component, members the mod calls only.
package net.minecraft.network.chat;

public interface Component {
}
