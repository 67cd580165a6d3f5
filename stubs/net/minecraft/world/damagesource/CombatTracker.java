// Stand-in for Minecraft: net.minecraft.world.damagesource.CombatTracker, the damage record behind death messages.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private DamageSource lastSource;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    /**
     * Keeps only the latest source and ignores the amount, while Minecraft keeps a list of damage
     * entries.
     */
    public void recordDamage(DamageSource source, float damage) {
        lastSource = source;
    }

    public Component getDeathMessage() {
        if (lastSource == null) return Component.translatable("death.attack.generic", mob.getDisplayName());
        String key = "death.attack." + lastSource.getMsgId();
        return lastSource.getEntity() == null ? Component.translatable(key, mob.getDisplayName())
                : Component.translatable(key + ".player", mob.getDisplayName(), lastSource.getEntity().getDisplayName());
    }
}
