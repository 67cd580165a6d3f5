// Stand-in for Minecraft (Mojang libraries): com.mojang.blaze3d.systems.RenderSystem, members the mod calls only.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
