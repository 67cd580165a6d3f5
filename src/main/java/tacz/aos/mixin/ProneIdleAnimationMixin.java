/*
 * Freezes the gun's idle animation while ProneAimStability reports active. It rewrites the elapsed
 * time passed to updateProgress and resets the stored progress. Shadowed runner fields restrict
 * this to a running, non-transitioning animation named idle.
 */
package tacz.aos.mixin;

import com.tacz.guns.api.client.animation.ObjectAnimation;
import com.tacz.guns.api.client.animation.ObjectAnimationRunner;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import tacz.aos.client.ProneAimStability;

@Mixin(value = ObjectAnimationRunner.class, remap = false)
public abstract class ProneIdleAnimationMixin {
    @Shadow
    @Final
    private ObjectAnimation animation;
    @Shadow
    private boolean running;
    @Shadow
    private boolean isTransitioning;
    @Shadow
    private long progressNs;

    @ModifyVariable(method = "updateProgress(J)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private long tacz_aos$steadyIdle(long elapsed) {
        // Any other animation, a transition, a stopped runner or inactive stability passes the
        // elapsed time through unchanged.
        if (!running || isTransitioning || !"idle".equals(animation.name) || !ProneAimStability.active()) {
            return elapsed;
        }
        // Hold the idle animation at its first frame while prone aim is stable.
        progressNs = 0L;
        // With zero elapsed time and zero stored progress, the update advances nothing.
        return 0L;
    }
}
