/*
 * Tests the client's shot-trail drawing end to end: a ShotTrailsPayload goes into ClientScene,
 * ticks age it, and each frame() call renders one after-particles stage and returns only the
 * batches that render added to BufferSource.SCREEN. The test first checks the plain smoke and head
 * batches while the segment grows, fades and expires. It then installs an Iris pipeline whose
 * shader map holds a shader loaded from the test resources, and checks that the smoke switches to
 * that program with a dynamic texture and full-bright light. The Iris state is reset in a finally
 * block so that no shader pack stays active after the test.
 */
package tacz.aos.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.pipeline.ShaderRenderingPipeline;
import net.irisshaders.iris.pipeline.programs.ShaderKey;
import net.irisshaders.iris.pipeline.programs.ShaderMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage;

import org.junit.jupiter.api.Test;

import tacz.aos.network.ShotTrailsPayload;
import tacz.aos.trails.TrailSegment;

class TrailsTest {
    /** Draws one AFTER_PARTICLES frame and gives the batches it drew. */
    private static List<BufferSource.Batch> frame() {
        // Records the batch count before rendering so that only batches from this one call are
        // returned; the sublist is copied so that later frames appending more batches don't change
        // the result.
        int before = BufferSource.SCREEN.size();
        ClientScene.render(Stage.AFTER_PARTICLES, 70);
        return List.copyOf(BufferSource.SCREEN.subList(before, BufferSource.SCREEN.size()));
    }

    /** A shot flying 35 blocks down the player's view, 1 block above the eye line. */
    private static void shot(int shot) {
        // Only the shot id varies between calls; the segment always runs along z at the same
        // height, in the dimension of the level the client is in.
        ClientScene.send(new ShotTrailsPayload(Minecraft.getInstance().level.dimension().location(),
                List.of(new TrailSegment(shot, 1, 0.5, 66.5, 5, 0.5, 66.5, 40, 200F, false))));
    }

    @Test
    void j39TrailsAreKeptAgedAndDrawnAsSmokeWithThePackShaderUnderIris() throws Exception {
        ClientScene.enter(true);
        ClientScene.tick(1);
        // The shot is sent at partial tick 0.5, and the frame below is drawn one tick later at
        // partial tick 0; the expected vertex counts depend on this timing.
        Minecraft.getInstance().getTimer().partialTick = 0.5F;
        shot(7);
        ClientScene.tick(1);
        Minecraft.getInstance().getTimer().partialTick = 0F;

        // Half a tick after arrival: half the segment (3 of 6 pieces, a quad each) and its moving head.
        List<BufferSource.Batch> growing = frame();
        // The smoke batch must come first and the head batch second, because the next assertions
        // pick the batches by position.
        assertEquals(List.of("tacz_aos_smoke_trail", "tacz_aos_shot_trail"), growing.stream().map(b -> b.type().toString()).toList());
        // 3 quads of 4 vertices each gives 12 vertices.
        assertEquals(3 * 4, growing.get(0).buffer().vertices.size());
        assertEquals(2 * 8 * 8, growing.get(1).buffer().vertices.size());

        // Aged: the whole segment, fading and no longer moving; then gone after its 21 ticks.
        ClientScene.tick(10);
        // The head has stopped, so only the smoke batch remains, and the full segment gives 6
        // quads × 4 = 24 vertices.
        List<BufferSource.Batch> aged = frame();
        assertEquals(1, aged.size());
        assertEquals(6 * 4, aged.get(0).buffer().vertices.size());
        // Compares the first vertex's alpha with the one from the growing frame, to show that the
        // smoke fades as it ages.
        assertTrue(aged.get(0).buffer().vertices.get(0).a < growing.get(0).buffer().vertices.get(0).a);
        // Brings the ticks since the shot was sent to 1 + 10 + 11 = 22, past its 21-tick life, so
        // the next frame draws nothing.
        ClientScene.tick(11);
        assertEquals(List.of(), frame());

        // A shader pack in use: the smoke goes through the pack's translucent particle program.
        ShaderInstance packParticles = new ShaderInstance(ResourceProvider.fromClassLoader(getClass().getClassLoader()),
                ResourceLocation.fromNamespaceAndPath("tacz_aos", "smoke_trail"), DefaultVertexFormat.PARTICLE);
        // Only PARTICLES_TRANS is mapped, so the assertSame below can pass only if the smoke asks
        // the pipeline for that key.
        ShaderMap shaders = new ShaderMap();
        shaders.put(ShaderKey.PARTICLES_TRANS, packParticles);
        Iris.getPipelineManager().setPipeline(new ShaderRenderingPipeline() {
            public boolean shouldOverrideShaders() { return true; }
            public ShaderMap getShaderMap() { return shaders; }
        });
        // The shot is sent only after both the pipeline and the shader-pack flag are set; the
        // finally block clears both, even when an assertion fails.
        IrisApi.getInstance().setShaderPackInUse(true);
        try {
            shot(8);
            ClientScene.tick(1);
            List<BufferSource.Batch> pack = frame();
            assertEquals(1, pack.size(), "smoke only, no head");
            var type = pack.get(0).type();
            assertEquals("tacz_aos_shader_smoke", type.toString());
            // Takes the shader shard out of the render type's state by its name and checks that it
            // supplies the exact program instance from the pack, not merely an equal one.
            assertSame(packParticles, ((RenderStateShard.ShaderStateShard) type.state.shards().get("shader")).shader.get());
            var texture = (RenderStateShard.TextureStateShard) type.state.shards().get("texture");
            // The texture shard's location must resolve to a DynamicTexture registered in the
            // texture manager.
            assertInstanceOf(DynamicTexture.class, Minecraft.getInstance().getTextureManager().getTexture(texture.texture));
            // In the stub BufferBuilder, u2 holds the low 16 bits of the packed light (the
            // block-light part), and 240 is its full-bright value.
            assertEquals(240, pack.get(0).buffer().vertices.get(0).u2, "full-bright light for the pack");
        } finally {
            IrisApi.getInstance().setShaderPackInUse(false);
            Iris.getPipelineManager().setPipeline(null);
        }
    }
}
