// Stand-in for Minecraft: net.minecraft.world.TickRateManager, the level's tick freeze state.
package net.minecraft.world;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class TickRateManager {
    private boolean frozen;

    public void setFrozen(boolean frozen) { this.frozen = frozen; }
    public boolean isFrozen() { return frozen; }
    public boolean runsNormally() { return !frozen; }
    /**
     * Unlike Minecraft, an entity carrying a player passenger is frozen here too.
     */
    public boolean isEntityFrozen(Entity entity) { return frozen && !(entity instanceof Player); }
}
