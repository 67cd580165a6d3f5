// Stand-in for Minecraft: net.minecraft.sounds.SoundSource, members the mod calls only.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, PLAYERS
}
