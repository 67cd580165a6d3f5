// Stand-in for Minecraft: net.minecraft.commands.CommandSource, where command feedback goes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
