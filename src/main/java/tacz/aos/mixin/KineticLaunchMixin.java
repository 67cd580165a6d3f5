/*
 * Adjusts each kinetic bullet as it is launched. When GunSpread reports prone, the spread is set
 * to zero. The speed passes through GunPhysics, and once shoot returns, WindPhysics.captureLaunch
 * sees the bullet with its final launch values.
 */
package tacz.aos.mixin;

import com.tacz.guns.entity.EntityKineticBullet;

import org.joml.Vector2d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tacz.aos.compat.tacz.GunPhysics;
import tacz.aos.compat.tacz.GunSpread;
import tacz.aos.wind.WindPhysics;

@Mixin(value = EntityKineticBullet.class, remap = false)
public abstract class KineticLaunchMixin {
    /**
     * ordinal 0 is counted per type, so this targets the single Vector2d argument of shoot(double,
     * double, float, Vector2d); a new zero vector replaces it, and the caller's vector is left
     * unchanged.
     */
    @ModifyVariable(method = "shoot(DDFLorg/joml/Vector2d;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private Vector2d tacz_aos$proneSpread(Vector2d scriptSpread) {
        return GunSpread.zeroWhileProne((EntityKineticBullet) (Object) this) ? new Vector2d() : scriptSpread;
    }

    /**
     * Same head injection, aimed at the first float argument, which the result of
     * GunPhysics.launchSpeed replaces.
     */
    @ModifyVariable(method = "shoot(DDFLorg/joml/Vector2d;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float tacz_aos$gunSpeed(float nativeSpeed) {
        return GunPhysics.launchSpeed((EntityKineticBullet) (Object) this, nativeSpeed);
    }

    @Inject(method = "shoot(DDFLorg/joml/Vector2d;)V", at = @At("RETURN"))
    private void tacz_aos$captureWind(CallbackInfo ci) {
        WindPhysics.captureLaunch((EntityKineticBullet) (Object) this);
    }
}
