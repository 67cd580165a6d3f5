// Stand-in for Minecraft: net.minecraft.sounds.SoundEvent, members the mod calls only.
package net.minecraft.sounds;

public class SoundEvent {
}
