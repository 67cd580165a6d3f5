// Stand-in for Minecraft: net.minecraft.world.entity.player.Abilities, the creative flag.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
