/*
 * Moves the experience orbs of a belt kill to the collecting player. The wrapper around
 * dropAllDeathLoot stores the collector in a per-entity field for the duration of that call. The
 * wrapped ExperienceOrb.award call inside dropExperience reads that field and swaps the spawn
 * position.
 */
package tacz.aos.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import tacz.aos.loot.BeltLootCollection;

@Mixin(LivingEntity.class)
public abstract class BeltExperienceMixin {
    /**
     * Set only by the dropAllDeathLoot wrapper below, and restored when that call ends.
     */
    @Unique
    private ServerPlayer tacz_aos$lootCollector;

    @WrapMethod(method = "dropAllDeathLoot")
    private void tacz_aos$deathLoot(ServerLevel level, DamageSource source, Operation<Void> original) {
        // Restoring the saved value in finally keeps a nested or throwing call from leaving a
        // stale collector behind.
        ServerPlayer previous = tacz_aos$lootCollector;
        tacz_aos$lootCollector = BeltLootCollection.collector((LivingEntity) (Object) this, source);
        try {
            original.call(level, source);
        } finally {
            tacz_aos$lootCollector = previous;
        }
    }

    @WrapOperation(method = "dropExperience", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/ExperienceOrb;award(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/phys/Vec3;I)V"))
    private void tacz_aos$experienceAtWearer(ServerLevel level, Vec3 position, int amount,
                                             Operation<Void> original) {
        ServerPlayer player = tacz_aos$lootCollector;
        // Uses the player's position only when a collector is set and is in the same level as the
        // orbs; otherwise the original position stands, and the amount is never changed.
        original.call(level, player != null && player.level() == level ? player.position() : position, amount);
    }
}
