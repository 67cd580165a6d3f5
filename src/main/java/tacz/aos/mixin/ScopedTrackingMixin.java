package tacz.aos.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import tacz.aos.scoping.ScopeSubscriptions;

@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public abstract class ScopedTrackingMixin {
    @Shadow @Final Entity entity;

    /**
     * A scoped player's authorised target counts as in range, so the tracker pairs it beyond
     * vanilla tracking range and keeps it paired while the authorisation holds.
     */
    @ModifyVariable(method = "updatePlayer", at = @At("STORE"), ordinal = 0)
    private boolean tacz_aos$scopedRange(boolean inRange, @Local(argsOnly = true) ServerPlayer player) {
        return inRange || ScopeSubscriptions.INSTANCE.authorized(player, entity);
    }
}
