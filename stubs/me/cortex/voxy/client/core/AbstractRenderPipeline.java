// Stand-in for Voxy: me.cortex.voxy.client.core.AbstractRenderPipeline, members the mod calls only.
package me.cortex.voxy.client.core;

import me.cortex.voxy.client.core.rendering.Viewport;

/** The LOD render pipeline; its GL work is the engine's and is left out. */
public class AbstractRenderPipeline {
    public final DepthFramebuffer fb;
    public final Properties properties;

    public AbstractRenderPipeline(DepthFramebuffer fb, Properties properties) {
        this.fb = fb;
        this.properties = properties;
    }

    public void runPipeline(Viewport<?> viewport, int sourceFramebuffer, int width, int height) {
    }

    public record Properties(float clearDepth) {
    }

    public static final class GlObject {
        public final int id;

        public GlObject(int id) {
            this.id = id;
        }
    }

    public static final class DepthFramebuffer {
        public final GlObject framebuffer;
        private final GlObject depthTex;

        public DepthFramebuffer(GlObject framebuffer, GlObject depthTex) {
            this.framebuffer = framebuffer;
            this.depthTex = depthTex;
        }

        public GlObject getDepthTex() {
            return depthTex;
        }
    }
}
