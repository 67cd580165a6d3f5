// Stand-in for Minecraft: net.minecraft.client.DeltaTracker, the frame's partial tick as a plain field.
package net.minecraft.client;

public class DeltaTracker {
    public float partialTick;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
}
