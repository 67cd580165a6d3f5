/*
 * Turns the death of a player killed by a scoped bullet into a sniping message with the shot
 * distance. duringShot binds a bullet to the current thread while an action runs and restores any
 * outer binding afterwards, so nested calls are fine. replacement gives a message only while the
 * bound bullet is the direct source of the damage; otherwise it returns null.
 */
package tacz.aos.ballistics;

import com.tacz.guns.entity.EntityKineticBullet;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ScopedDeathMessages {
    public static final String KEY = "death.attack.tacz_aos.sniped";
    private static final ThreadLocal<EntityKineticBullet> CURRENT = new ThreadLocal<>();

    private ScopedDeathMessages() { }

    public static <T> T duringShot(EntityKineticBullet bullet, Supplier<T> action) {
        EntityKineticBullet previous = CURRENT.get(); CURRENT.set(bullet);
        // Removing the entry instead of setting null leaves no value behind on the thread.
        try { return action.get(); } finally { if (previous == null) CURRENT.remove(); else CURRENT.set(previous); }
    }

    public static Component replacement(LivingEntity victim, DamageSource source) {
        EntityKineticBullet bullet = CURRENT.get();
        // All must hold: a bound bullet is the direct entity, both sides are players, the shooter
        // owns the bullet, the shooter is not the victim, and both are in the same level.
        if (bullet == null || source.getDirectEntity() != bullet || !(victim instanceof ServerPlayer target) || !(source.getEntity() instanceof ServerPlayer shooter) || bullet.getOwner() != shooter || shooter == target || shooter.level() != target.level()) return null;
        double distance = shooter.getEyePosition().distanceTo(target.getEyePosition());
        if (!Double.isFinite(distance)) return null;
        // Eye-to-eye distance is printed with one decimal in the root locale (123.456 becomes
        // "123.5"); the fallback English text is used when no translation exists.
        return Component.translatableWithFallback(KEY, "%1$s was sniped by %2$s from %3$s blocks away.", target.getDisplayName(), shooter.getDisplayName(), String.format(Locale.ROOT, "%.1f", distance));
    }
}
