/*
 * Wraps each LivingEntity death so that it runs inside a SpecialLootCollection scope. For entities
 * from the touhou_little_maid namespace, it also records which player should receive their power
 * points. MaidPowerPointMixin reads that record through PowerPointLootOwner when the power points
 * spawn.
 */
package tacz.aos.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

import tacz.aos.loot.BeltLootCollection;
import tacz.aos.loot.PowerPointLootOwner;
import tacz.aos.loot.SpecialLootCollection;

@Mixin(LivingEntity.class)
public abstract class BeltSpecialLootMixin implements PowerPointLootOwner {
    @Shadow
    public boolean dead;
    @Unique
    @Nullable
    private ServerPlayer tacz_aos$powerCollector;

    @Override
    @Nullable
    public ServerPlayer tacz_aos$powerPointCollector() {
        return tacz_aos$powerCollector;
    }

    @WrapMethod(method = "die")
    private void tacz_aos$specialDrops(DamageSource source, Operation<Void> original) {
        LivingEntity victim = (LivingEntity) (Object) this;
        // Captured before the death runs, so that a die call on an entity that is already dead can
        // be told apart from the call that kills it.
        boolean wasDead = this.dead;
        // begin may return null; try-with-resources accepts a null resource and then skips close.
        try (SpecialLootCollection.DeathScope scope = SpecialLootCollection.begin(victim, source)) {
            original.call(source);
            if (scope != null) {
                // Marks the scope complete only if the victim is dead after die, so items spawned
                // by a death that did not happen stay where they are.
                scope.complete(this.dead);
            }
            // Recorded only on the server, on the change from alive to dead, for entity types
            // whose registry namespace is touhou_little_maid; the value is null when the kill does
            // not qualify.
            if (!wasDead && this.dead && !victim.level().isClientSide() && ModList.get().isLoaded("touhou_little_maid")
                    && BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()).getNamespace().equals("touhou_little_maid")) {
                tacz_aos$powerCollector = BeltLootCollection.collector(victim, source);
            }
        }
    }
}
