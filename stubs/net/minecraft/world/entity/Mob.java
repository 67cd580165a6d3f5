// Stand-in for Minecraft: net.minecraft.world.entity.Mob, members the mod calls only.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private int noActionTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void setNoActionTime(int noActionTime) { this.noActionTime = noActionTime; }

    public boolean removeWhenFarAway(double distanceSq) { return true; }

    /**
     * Only distance decides here. Minecraft also keeps persistent mobs, despawns at random past 32
     * blocks and checks idle time.
     */
    @Override
    public void checkDespawn() {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : level().players()) {
            double d = player.distanceToSqr(this);
            if (!player.isSpectator() && d < best) {
                best = d;
                nearest = player;
            }
        }
        if (nearest != null && best > 128 * 128 && removeWhenFarAway(best)) discard();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide()) {
            noActionTime++;
            serverAiStep();
        }
    }

    protected void serverAiStep() { }
}
