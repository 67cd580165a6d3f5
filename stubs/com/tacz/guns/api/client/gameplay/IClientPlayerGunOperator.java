// Stand-in for the guns mod: com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator, members the mod calls only.
package com.tacz.guns.api.client.gameplay;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.LocalPlayer;

public interface IClientPlayerGunOperator {
    Map<LocalPlayer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Gives each player a separate State from a weak map, whereas the guns mod casts the player
     * itself, which implements this interface.
     */
    static IClientPlayerGunOperator fromLocalPlayer(LocalPlayer player) {
        return STATES.computeIfAbsent(player, p -> new State());
    }

    boolean isAim();

    boolean isCrawl();

    float getClientAimingProgress(float partialTicks);

    /** The local player's aiming state: plain fields, progress moving from old to current. */
    final class State implements IClientPlayerGunOperator {
        public boolean aim;
        public boolean crawl;
        public float oldAimingProgress;
        public float aimingProgress;

        @Override
        public boolean isAim() {
            return aim;
        }

        @Override
        public boolean isCrawl() {
            return crawl;
        }

        @Override
        public float getClientAimingProgress(float partialTicks) {
            return oldAimingProgress + (aimingProgress - oldAimingProgress) * partialTicks;
        }
    }
}
