// Stand-in for Minecraft: net.minecraft.client.resources.sounds.SoundInstance, members the mod calls only.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }
}
