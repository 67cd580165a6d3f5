// Stand-in for Minecraft: net.minecraft.client.Options, the option values the mod reads.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public CameraType cameraType = CameraType.FIRST_PERSON;
    public int renderDistance = 12;
    public int fov = 70;

    public CameraType getCameraType() { return cameraType; }

    public int getEffectiveRenderDistance() { return renderDistance; }
}
