/*
 * Lets DelayedGunshots take over the gun library's broadcast of gunshot sounds to nearby players.
 */
package tacz.aos.mixin;

import com.tacz.guns.sound.SoundManager;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tacz.aos.trails.DelayedGunshots;

@Mixin(value = SoundManager.class, remap = false)
public abstract class DistantGunshotMixin {
    /**
     * Runs before the original method with all of its arguments; when replace returns true, the
     * original broadcast is cancelled, and otherwise it runs unchanged.
     */
    @Inject(method = "sendSoundToNearby", at = @At("HEAD"), cancellable = true)
    private static void tacz_aos$propagate(LivingEntity source, int distance, ResourceLocation gun,
                                           ResourceLocation display, String name, float volume,
                                           float pitch, CallbackInfo ci) {
        if (DelayedGunshots.INSTANCE.replace(source, distance, gun, display, name, volume, pitch)) {
            ci.cancel();
        }
    }
}
