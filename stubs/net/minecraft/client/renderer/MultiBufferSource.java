// Stand-in for Minecraft: net.minecraft.client.renderer.MultiBufferSource, buffers that record their vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder bytes) {
        return new BufferSource(bytes);
    }

    class BufferSource implements MultiBufferSource {
        /** A finished batch: what endBatch would have drawn. */
        public record Batch(RenderType type, BufferBuilder buffer) {}

        private final ByteBufferBuilder bytes;
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        public final List<Batch> drawn = new ArrayList<>();
        /** Every batch that any buffer source has drawn, in order: what reached the screen. */
        public static final List<Batch> SCREEN = new ArrayList<>();

        public BufferSource(ByteBufferBuilder bytes) {
            this.bytes = bytes;
        }

        /**
         * Each type's builder stays open until endBatch, whereas Minecraft's immediate source
         * draws the previous type's batch when a different type is asked for.
         */
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return building.computeIfAbsent(type, t -> new BufferBuilder(bytes, t.mode, t.format));
        }

        public void endBatch() {
            for (RenderType type : List.copyOf(building.keySet())) endBatch(type);
        }

        /**
         * Records the batch in drawn and SCREEN rather than uploading and drawing it.
         */
        public void endBatch(RenderType type) {
            BufferBuilder buffer = building.remove(type);
            if (buffer != null && !buffer.vertices.isEmpty()) {
                drawn.add(new Batch(type, buffer));
                SCREEN.add(new Batch(type, buffer));
            }
        }
    }
}
