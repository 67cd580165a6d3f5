/*
 * Blocks move, setPos and baseTick on any entity for which RemoteEntityAnimation reports active,
 * cancelling each call at its start.
 */
package tacz.aos.mixin;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tacz.aos.client.RemoteEntityAnimation;

@Mixin(Entity.class)
public abstract class RemoteAnimationMotionMixin {
    /**
     * Each listed method returns void, so cancelling at the head skips the whole call.
     */
    @Inject(method = {"move", "setPos(DDD)V", "baseTick"}, at = @At("HEAD"), cancellable = true)
    private void tacz_aos$animationOnly(CallbackInfo ci) {
        if (RemoteEntityAnimation.active((Entity) (Object) this)) {
            ci.cancel();
        }
    }
}
