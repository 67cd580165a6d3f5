/*
 * Checks that a Voxy depth capture counts for one frame and one camera position only, and that an
 * Iris shadow pass sees vanilla's far plane and target distance while sending no packets and
 * drawing nothing to the screen. The same frame, rendered again outside the shadow pass, still
 * reports the scoped view and aim to the server.
 */
package tacz.aos.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.client.renderer.block.TargetRenderer;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import tacz.aos.config.ServerConfig;
import tacz.aos.network.ScopeAimPayload;
import tacz.aos.network.ScopeViewPayload;

class BridgesTest {
    /**
     * VoxyDepthMixin is joined to Voxy's runPipeline, but it queries GL (the clip depth mode) before
     * it hands the capture on, and these machines have no GL context: the hand-over is made here as
     * the mixin makes it; each frame starts with the game's renderLevel (VoxyOcclusionFrameMixin).
     */
    @Test
    void j42VoxyDepthLastsOneFrameAndIrisShadowPassesChangeNothing() {
        Vec3 eye = ClientScene.enter(true).getEyePosition();
        // One client tick (a Pre and a Post event) runs before the first frame, so the tick
        // listeners have seen the scoped player.
        ClientScene.tick(1);
        Minecraft mc = Minecraft.getInstance();

        mc.gameRenderer.renderLevel(mc.getTimer());
        // Texture 7 at 854×480 is recorded for this eye position, as the mixin would hand it over.
        VoxyTerrainOcclusion.capture(7, 854, 480, new Matrix4f(), eye, false, 1F);
        assertEquals(7, VoxyTerrainOcclusion.current(eye).texture());
        // The capture is keyed to the camera, so an eye one block higher gets nothing.
        assertNull(VoxyTerrainOcclusion.current(eye.add(0, 1, 0)), "another camera");
        // Each renderLevel starts a new frame, which ends the previous frame's capture.
        mc.gameRenderer.renderLevel(mc.getTimer());
        assertNull(VoxyTerrainOcclusion.current(eye), "the next frame");

        // Vanilla's far plane is the render distance times 64; a distance of 12 chunks gives 768.
        float vanillaFar = mc.options.getEffectiveRenderDistance() * 64F;
        int scopedRange = ServerConfig.current().maxDistance();
        // While scoped the far plane is the server's maxDistance plus 64, so a maxDistance of 1024
        // gives 1088.
        assertEquals(scopedRange + 64F, mc.gameRenderer.getDepthFar());
        assertEquals(scopedRange, new TargetRenderer().getViewDistance());
        // Packet and screen-draw counts are taken before the shadow pass, so anything it adds
        // shows up as a difference.
        int sent = PacketDistributor.sentToServer().size();
        int drawn = BufferSource.SCREEN.size();
        IrisApi.getInstance().setRenderingShadowPass(true);
        try {
            assertEquals(vanillaFar, mc.gameRenderer.getDepthFar());
            assertEquals(64, new TargetRenderer().getViewDistance());
            mc.gameRenderer.renderLevel(mc.getTimer());
            VoxyTerrainOcclusion.capture(7, 854, 480, new Matrix4f(), eye, false, 1F);
            // Every stage is posted while the shadow flag is set, so no stage's handler can slip a
            // report or a draw through.
            for (Stage stage : Stage.values()) ClientScene.render(stage, 70);
            assertEquals(sent, PacketDistributor.sentToServer().size());
            assertEquals(drawn, BufferSource.SCREEN.size());
        } finally {
            // The flag is global Iris state; resetting it in finally keeps a failed assertion from
            // leaving later tests inside a shadow pass.
            IrisApi.getInstance().setRenderingShadowPass(false);
        }
        // Neither the capture made during the shadow pass nor the earlier one has survived.
        assertNull(VoxyTerrainOcclusion.current(eye), "no capture from the shadow pass");
        // The same frame outside the shadow pass reports the view and the aim.
        for (Stage stage : Stage.values()) ClientScene.render(stage, 70);
        // Only packets sent after the count taken before the shadow pass are inspected.
        var reported = PacketDistributor.sentToServer().subList(sent, PacketDistributor.sentToServer().size());
        assertTrue(reported.stream().anyMatch(ScopeViewPayload.class::isInstance));
        assertTrue(reported.stream().anyMatch(ScopeAimPayload.class::isInstance));
    }
}
