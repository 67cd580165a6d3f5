/*
 * Moves power point entities dropped by touhou_little_maid monsters to the player recorded by
 * BeltSpecialLootMixin. It wraps the addFreshEntity call inside IHasPowerPoint.dropPowerPoint and
 * repositions the entity before it joins the level. The spawn always proceeds.
 */
package tacz.aos.mixin;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityPowerPoint;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

import tacz.aos.loot.PowerPointLootOwner;

@Pseudo
@Mixin(targets = "com.github.tartaricacid.touhoulittlemaid.entity.monster.IHasPowerPoint", remap = false)
public interface MaidPowerPointMixin {
    @WrapOperation(method = "dropPowerPoint", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z"))
    private boolean tacz_aos$movePowerPoint(Level level, Entity entity, Operation<Boolean> original,
                                            @Local(argsOnly = true) LivingEntity victim) {
        if (entity instanceof EntityPowerPoint && victim instanceof PowerPointLootOwner owner) {
            ServerPlayer player = owner.tacz_aos$powerPointCollector();
            // Moves nothing unless the recorded player is alive, not removed, and in the level the
            // entity is being added to.
            if (player != null && player.isAlive() && !player.isRemoved() && player.level() == level) {
                entity.setPos(player.position());
                entity.setDeltaMovement(Vec3.ZERO);
            }
        }
        // The spawn always happens; only the position and velocity may have changed.
        return original.call(level, entity);
    }
}
