/*
 * Keeps mobs that ScopeActivity reports as active from despawning and resets their idle counter
 * before each server AI step.
 */
package tacz.aos.mixin;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tacz.aos.scoping.ScopeActivity;

@Mixin(Mob.class)
public abstract class ScopedMobActivityMixin {
	@Redirect(method = "checkDespawn", at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/entity/Mob;removeWhenFarAway(D)Z"
	))
	private boolean tacz_aos$keepObservedMob(Mob mob, double distanceSq) {
		// Short-circuits: an active mob never reaches removeWhenFarAway, so the distance check is
		// ignored for it.
		return !ScopeActivity.INSTANCE.active(mob) && mob.removeWhenFarAway(distanceSq);
	}

	/**
	 * Runs at HEAD, so the reset counter is what the rest of the AI step sees.
	 */
	@Inject(method = "serverAiStep", at = @At("HEAD"))
	private void tacz_aos$allowIdleGoals(CallbackInfo callback) {
		Mob mob = (Mob) (Object) this;
		// Keep observed mobs from counting as idle.
		if (ScopeActivity.INSTANCE.active(mob))
			mob.setNoActionTime(0);
	}
}
