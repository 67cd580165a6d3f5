package tacz.aos.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tacz.aos.client.RemoteEntityAnimation;

/**
 * Replaces the living-entity tick with a purely visual animation step while the
 * remote animation controller drives the entity.
 */
@Mixin(LivingEntity.class)
public abstract class RemoteLivingAnimationMixin {
	@Shadow protected int fallFlyTicks;
	@Shadow protected float animStep;
	@Shadow protected float animStepO;

	@Shadow protected abstract void updateSwingTime();
	@Shadow private void updateSwimAmount() { throw new AssertionError(); }

	@Inject(method = "tick", at = @At("HEAD"), cancellable = true)
	private void tacz_aos$visualTick(CallbackInfo callback) {
		LivingEntity entity = (LivingEntity) (Object) this;
		if (!RemoteEntityAnimation.active(entity)) return;

		// Previous values are copied before advancing so that interpolation between ticks starts
		// from last tick's state.
		entity.oAttackAnim = entity.attackAnim;
		// The existing step is kept before adding movement; for example, moving 0.5 blocks adds
		// 1.5 to animStep this tick.
		this.animStepO = this.animStep;
		// Advance limb animation from the distance moved since the last tick.
		this.animStep += (float) entity.position().distanceTo(new Vec3(entity.xOld, entity.yOld, entity.zOld)) * 3F;
		this.updateSwimAmount();
		if (entity.hurtTime > 0) --entity.hurtTime;
		if (entity.isDeadOrDying()) ++entity.deathTime;
		this.fallFlyTicks = entity.isFallFlying() ? this.fallFlyTicks + 1 : 0;
		// Subclass overrides of aiStep still run, but the base aiStep body is cancelled by the
		// inject below while active.
		entity.aiStep();
		// This goes through the swing inject below, so the swing only advances when allowSwing
		// permits.
		this.updateSwingTime();
		// Cancelling skips the vanilla tick body, so no movement, physics or AI runs while active.
		callback.cancel();
	}

	@Inject(method = "aiStep", at = @At("HEAD"), cancellable = true)
	private void tacz_aos$noPhysics(CallbackInfo callback) {
		if (RemoteEntityAnimation.active((LivingEntity) (Object) this)) callback.cancel();
	}

	// Movement is skipped entirely while the animation controller is active.
	@Inject(method = "travel", at = @At("HEAD"), cancellable = true)
	private void tacz_aos$noTravel(CallbackInfo callback) {
		if (RemoteEntityAnimation.active((LivingEntity) (Object) this)) callback.cancel();
	}

	// The swing timer only advances when the animation controller allows it.
	@Inject(method = "updateSwingTime", at = @At("HEAD"), cancellable = true)
	private void tacz_aos$oneSwingStep(CallbackInfo callback) {
		if (!RemoteEntityAnimation.allowSwing((LivingEntity) (Object) this)) callback.cancel();
	}
}
