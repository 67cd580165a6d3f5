// Stand-in for Minecraft: net.minecraft.client.renderer.RenderType, a named format, mode and state.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Map;

public class RenderType extends RenderStateShard {
    public final VertexFormat format;
    public final VertexFormat.Mode mode;
    public final CompositeState state;

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, CompositeState state) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.state = state;
    }

    /**
     * bufferSize, affectsCrumbling and sortOnUpload are ignored, while Minecraft's render types
     * keep them.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, state);
    }

    /** The shards by slot ("shader", "texture", "transparency", ...). */
    public record CompositeState(Map<String, RenderStateShard> shards, boolean outline) {
        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            private final Map<String, RenderStateShard> shards = new LinkedHashMap<>();

            private Builder set(String slot, RenderStateShard shard) {
                shards.put(slot, shard);
                return this;
            }

            public Builder setShaderState(RenderStateShard shard) { return set("shader", shard); }

            public Builder setTextureState(RenderStateShard shard) { return set("texture", shard); }

            public Builder setTransparencyState(RenderStateShard shard) { return set("transparency", shard); }

            public Builder setCullState(RenderStateShard shard) { return set("cull", shard); }

            public Builder setDepthTestState(RenderStateShard shard) { return set("depth_test", shard); }

            public Builder setLightmapState(RenderStateShard shard) { return set("lightmap", shard); }

            public Builder setWriteMaskState(RenderStateShard shard) { return set("write_mask", shard); }

            /**
             * Slots that were never set are simply absent from the map, while Minecraft fills them
             * with default shards.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(Map.copyOf(shards), outline);
            }
        }
    }
}
