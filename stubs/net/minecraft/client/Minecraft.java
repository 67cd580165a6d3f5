// Stand-in for Minecraft: net.minecraft.client.Minecraft, members the mod calls only.
package net.minecraft.client;

public class Minecraft {
}
