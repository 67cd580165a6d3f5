// Stand-in for Minecraft: net.minecraft.client.Camera, members the mod calls only.
package net.minecraft.client;

public class Camera {
}
