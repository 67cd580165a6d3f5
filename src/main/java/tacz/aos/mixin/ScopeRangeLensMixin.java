/*
 * Records where the scope lens sits on screen while the player is fully aimed in first person, and
 * passes it to the scope range HUD. The buffer lookup in renderTempPart is redirected so that the
 * lens mesh is drawn through a LensVertices wrapper. The RETURN hook of the same call finishes
 * that wrapper and clears it, and the field carries the wrapper between the two hooks. Separately,
 * the first ocular vertex of renderOcularAndDivision goes to ScopeRangeHud.capture together with a
 * radius scaled by aim progress.
 */
package tacz.aos.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

import tacz.aos.client.ScopeRangeHud;
import tacz.aos.client.TaczClientBridge;

@Mixin(value = BedrockAttachmentModel.class, remap = false)
public abstract class ScopeRangeLensMixin {
	@Shadow private float scopeViewRadiusModifier;
	@Shadow private List<List<BedrockPart>> ocularNodePaths;
	@Shadow private List<Boolean> isScopeOcular;
	/**
	 * Holds a wrapper only from the redirected getBuffer until the RETURN of the same
	 * renderTempPart call, and is null the rest of the time.
	 */
	@Unique private ScopeRangeHud.LensVertices tacz_aos$vertices;

	// Records the vertices of the optical lens mesh while fully aimed in first person.
	@Redirect(
			method = "renderTempPart",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;getBuffer(Lnet/minecraft/client/renderer/RenderType;)Lcom/mojang/blaze3d/vertex/VertexConsumer;")
	)
	private VertexConsumer tacz_aos$observeMesh(MultiBufferSource.BufferSource buffers,
			RenderType incoming, PoseStack stack, ItemDisplayContext context, RenderType type,
			int light, int overlay, List<BedrockPart> path) {
		VertexConsumer original = buffers.getBuffer(incoming);
		// The field is reset before any check, so the RETURN hook finishes a wrapper only when
		// this call created one.
		tacz_aos$vertices = null;
		Minecraft minecraft = Minecraft.getInstance();
		// indexOf gives -1 for a path that is not an ocular path, and that makes opticalMesh
		// false.
		int index = this.ocularNodePaths.indexOf(path);
		// A single ocular node on a scope model is treated as the view lens.
		boolean opticalMesh = index >= 0 && (this.isScopeOcular.get(index)
				|| this.ocularNodePaths.size() == 1 && ((BedrockAttachmentModel) (Object) this).isScope());
		// When any condition fails, the caller gets the plain buffer and nothing is recorded.
		if (minecraft.player == null || !context.firstPerson() || !opticalMesh || !TaczClientBridge.usesOpticalView(minecraft.player))
			return original;
		IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(minecraft.player);
		float progress = operator.getClientAimingProgress(minecraft.getTimer().getGameTimeDeltaPartialTick(false));
		// Only record the lens once aiming is nearly complete.
		if (progress < 0.98F) return original;
		// The renderer draws the lens through the returned wrapper, which forwards to the original
		// buffer.
		return tacz_aos$vertices = new ScopeRangeHud.LensVertices(original);
	}

	@Inject(method = "renderTempPart", at = @At("RETURN"))
	private void tacz_aos$finishMesh(PoseStack stack, ItemDisplayContext context, RenderType type,
			int light, int overlay, List<BedrockPart> path, CallbackInfo callback) {
		// The wrapper is finished only after the part has been fully drawn, and is then dropped so
		// the next part starts clean.
		if (tacz_aos$vertices != null) {
			tacz_aos$vertices.finish();
			tacz_aos$vertices = null;
		}
	}

	// Captures the first ocular vertex together with the scaled scope view radius.
	@ModifyArgs(
			method = "renderOcularAndDivision",
			at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/BufferBuilder;addVertex(Lcom/mojang/blaze3d/vertex/PoseStack$Pose;FFF)Lcom/mojang/blaze3d/vertex/VertexConsumer;", ordinal = 0)
	)
	private void tacz_aos$captureLens(Args args, PoseStack stack, ItemDisplayContext context,
			RenderType type, int light, int overlay, boolean sightsOnly) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null || !context.firstPerson()) return;
		IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(minecraft.player);
		float progress = operator.getClientAimingProgress(minecraft.getTimer().getGameTimeDeltaPartialTick(false));
		// This is the same 0.98 threshold as the mesh recording, so both captures happen on the
		// same frames.
		if (progress < 0.98F) return;
		// Arguments 0 to 3 are the pose and the x, y and z of the first addVertex call. With a
		// modifier of 1.0 and progress 0.98, the radius is 80 × 1.0 × 0.98 = 78.4.
		ScopeRangeHud.capture(args.get(0), args.get(1), args.get(2), args.get(3),
				80F * this.scopeViewRadiusModifier * progress);
	}
}
