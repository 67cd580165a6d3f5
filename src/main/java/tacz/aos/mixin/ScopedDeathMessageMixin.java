/*
 * Wraps the combat tracker's death-message call inside ServerPlayer.die. It asks
 * ScopedDeathMessages for a replacement, given the dying player and the damage source from die's
 * own arguments.
 */
package tacz.aos.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import tacz.aos.ballistics.ScopedDeathMessages;

@Mixin(ServerPlayer.class)
public abstract class ScopedDeathMessageMixin {
    /**
     * A kill made by a taken-over bullet gets the sniped message; any other death keeps the combat
     * tracker's message.
     */
    @WrapOperation(method = "die", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/damagesource/CombatTracker;getDeathMessage()Lnet/minecraft/network/chat/Component;"))
    private Component tacz_aos$snipedMessage(CombatTracker tracker, Operation<Component> original,
                                             @Local(argsOnly = true) DamageSource source) {
        // The cast through Object is needed because the mixin class is not a ServerPlayer subtype
        // at compile time.
        Component replacement = ScopedDeathMessages.replacement((ServerPlayer) (Object) this, source);
        // The tracker is only asked when no replacement exists, so its message is never built for
        // a sniped kill.
        return replacement != null ? replacement : original.call(tracker);
    }
}
