// Stand-in for Minecraft: net.minecraft.client.resources.sounds.SimpleSoundInstance, members the mod calls only.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
