package tacz.aos.mixin;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tacz.aos.client.VoxyTerrainOcclusion;

@Mixin(GameRenderer.class)
public abstract class VoxyOcclusionFrameMixin {
	/**
	 * Marks the start of each level render so the occlusion state is reset before the terrain
	 * pipeline captures depth for that frame.
	 */
	@Inject(method = "renderLevel", at = @At("HEAD"))
	private void tacz_aos$beginTerrainFrame(CallbackInfo callback) {
		VoxyTerrainOcclusion.beginFrame();
	}
}
