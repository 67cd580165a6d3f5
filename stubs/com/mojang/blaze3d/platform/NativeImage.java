// Stand-in for Minecraft (Mojang libraries): com.mojang.blaze3d.platform.NativeImage, members the mod calls only.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
