// Stand-in for Minecraft: net.minecraft.commands.Commands, members the mod calls only.
package net.minecraft.commands;

public class Commands {
}
