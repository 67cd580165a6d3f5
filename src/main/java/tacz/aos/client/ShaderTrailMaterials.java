/*
 * Defines a translucent particle-format render type for smoke trails and generates the 64 by 64
 * texture it samples. SMOKE_TYPE refers to the texture only by its location, so prepare must have
 * registered it under SMOKE before the type is drawn for the texture to exist. The shader supplier
 * is resolved each time the type is set up, so a pack switched on or off takes effect without
 * rebuilding the type.
 */
package tacz.aos.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

final class ShaderTrailMaterials {
    private static final ResourceLocation SMOKE =
            ResourceLocation.fromNamespaceAndPath("tacz_aos", "dynamic/trail_smoke");
    /**
     * Writes colour but not depth, so overlapping trail quads do not hide one another; faces are
     * drawn from both sides.
     */
    static final RenderType SMOKE_TYPE = RenderType.create(
            "tacz_aos_shader_smoke", DefaultVertexFormat.PARTICLE, VertexFormat.Mode.QUADS,
            65536, false, false, RenderType.CompositeState.builder()
            // Bind the shader pack's translucent particle program when available.
            .setShaderState(new RenderStateShard.ShaderStateShard(ShaderCompat::translucentParticleShader))
            .setTextureState(new RenderStateShard.TextureStateShard(SMOKE, true, false))
            .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
            .setCullState(RenderStateShard.NO_CULL)
            .setLightmapState(RenderStateShard.LIGHTMAP)
            .setWriteMaskState(RenderStateShard.COLOR_WRITE).createCompositeState(false));
    /**
     * Set after registration so repeated calls do not build and register the texture again.
     */
    private static boolean ready;

    static void prepare() {
        if (ready) return;
        NativeImage image = new NativeImage(64, 64, false);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) {
            // v spans rows from about -0.98 at y 0 to 0.98 at y 63; u spans columns over exactly
            // one period of 0 to 2π, so the pattern repeats seamlessly across the width.
            double v = ((y + 0.5) / 32.0) - 1.0;
            double u = ((x + 0.5) / 64.0) * Math.PI * 2.0;
            // A faint periodic variation in opacity along the trail.
            double texture = 0.6 + 0.22 * Math.sin(u + v * 2.4)
                    + 0.12 * Math.sin(u * 3.0 - v * 5.1);
            // Opacity peaks along the middle row and fades toward the edges: at v of ±0.5 the
            // factor is 0.75^1.8, about 0.60, times the variation.
            double falloff = Math.pow(Math.max(0, 1.0 - v * v), 1.8) * texture;
            // The variation lies between 0.26 and 0.94, so the peak alpha is about 239.
            int alpha = (int)(255 * Math.clamp(falloff, 0, 1));
            // All colour channels stay full; only alpha, in the top byte, varies.
            image.setPixelRGBA(x, y, (alpha << 24) | 0xffffff);
        }
        TextureManager manager = Minecraft.getInstance().getTextureManager();
        manager.register(SMOKE, new DynamicTexture(image));
        ready = true;
    }
}
