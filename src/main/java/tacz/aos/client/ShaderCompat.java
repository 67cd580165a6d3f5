/*
 * Reports whether a shader pack is in use or its shadow pass is running, and picks the shader for
 * translucent particles, asking Iris only when the mod list reports it loaded. Each public method
 * checks IRIS first, so code in the nested bridge runs only in that case.
 */
package tacz.aos.client;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.pipeline.ShaderRenderingPipeline;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.irisshaders.iris.pipeline.programs.ShaderKey;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.fml.ModList;

/** Shader-pack bridge. Iris classes load only when Iris is actually present. */
public final class ShaderCompat {
    /**
     * Read once when the class initialises.
     */
    private static final boolean IRIS = ModList.get().isLoaded("iris");

    private ShaderCompat() {}

    public static boolean active() { return IRIS && IrisBridge.active(); }
    public static boolean shadowPass() { return IRIS && IrisBridge.shadowPass(); }

    /** Prefer the pack's translucent particle program, falling back to the vanilla particle shader. */
    public static ShaderInstance translucentParticleShader() {
        ShaderInstance packShader = active() ? IrisBridge.translucentParticleShader() : null;
        // A null from the bridge, or an inactive pack, falls back to the vanilla particle shader.
        return packShader != null ? packShader : GameRenderer.getParticleShader();
    }

    private static final class IrisBridge {
        static boolean active() { return IrisApi.getInstance().isShaderPackInUse(); }
        static boolean shadowPass() { return IrisApi.getInstance().isRenderingShadowPass(); }

        static ShaderInstance translucentParticleShader() {
            WorldRenderingPipeline pipeline = Iris.getPipelineManager().getPipelineNullable();
            // Without a shader-overriding pipeline there is no pack program to use.
            if (!(pipeline instanceof ShaderRenderingPipeline shaders) || !shaders.shouldOverrideShaders()) {
                return null;
            }
            return shaders.getShaderMap().getShader(ShaderKey.PARTICLES_TRANS);
        }
    }
}
