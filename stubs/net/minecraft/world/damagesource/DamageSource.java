// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageSource, members the mod calls only.
package net.minecraft.world.damagesource;

public class DamageSource {
}
