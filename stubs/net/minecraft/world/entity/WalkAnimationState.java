// Stand-in for Minecraft: net.minecraft.world.entity.WalkAnimationState, the limb swing state.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void update(float target, float factor) {
        speedOld = speed;
        speed += (target - speed) * factor;
        position += speed;
    }
}
