/*
 * Builds one camera-relative triangle list of occluding geometry and hands it to
 * OcclusionDepthPass as a depth mask. render walks each Section, writes its mask faces as two
 * triangles apiece, collects the section's plant blocks, appends their baked model quads, then
 * calls draw; renderBlocks takes the plant path alone. Each path starts with begin, which resets
 * the one static vertex buffer all calls share, so the calls cannot overlap. A vertex is five
 * floats, position then texture coordinates, and running out of room yields a Mask that is not
 * ready.
 */
package tacz.aos.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.FloatBuffer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;

import tacz.aos.config.ServerConfig;
import tacz.aos.network.ScopeOcclusionPayload;
import tacz.aos.occlusion.SectionMask;

public final class OcclusionMesh {
    /**
     * Six vertices of five floats make 30 floats per face; begin sizes the buffer and clear drops
     * it.
     */
    private static FloatBuffer vertices;
    private static final RandomSource RANDOM = RandomSource.create();

    /**
     * Wraps one received section update; the face list is built from the mask on first use and
     * reused after that.
     */
    public static final class Section {
        private final ScopeOcclusionPayload.Update update;
        private List<float[]> faces;

        public Section(ScopeOcclusionPayload.Update update) {
            this.update = update;
        }

        public long revision() { return update.revision(); }

        public SectionMask mask() { return update.mask(); }

        List<float[]> faces() {
            if (faces == null) faces = mask().faces();
            return faces;
        }
    }

    /**
     * ready false means the buffer ran out of room and nothing was drawn; ready true with no pass
     * means there was nothing to draw or a shadow pass was running. close releases the pass when
     * one exists.
     */
    public static final class Mask implements AutoCloseable {
        private final OcclusionDepthPass pass;

        private final boolean ready;

        private Mask(OcclusionDepthPass pass, boolean ready) {
            this.pass = pass;
            this.ready = ready;
        }

        public boolean ready() { return ready; }

        public void close() { if (pass != null) pass.close(); }
    }

    private static void begin() {
        // Capacity follows the configured face limit: maxFaces 1000 gives 30000 floats, and a
        // changed limit reallocates on the next call.
        int needed = ServerConfig.occlusion().maxFaces() * 30;
        if (vertices == null || vertices.capacity() != needed) vertices = BufferUtils.createFloatBuffer(needed);
        vertices.clear();
    }

    public static Mask render(Collection<Section> sections, PoseStack pose, Vec3 eye) {
        return render(sections, pose, eye, false);
    }

    public static Mask render(Collection<Section> sections, PoseStack pose, Vec3 eye, boolean lod) {
        begin();
        Map<BlockPos, BlockState> plants = new LinkedHashMap<>();
        
        for (Section section : sections) {
            long key = section.update.key();
            // SectionPos coordinates count sections, so times 16 gives the block corner; section
            // (2, -1, 3) starts at block (32, -16, 48).
            BlockPos origin = new BlockPos(SectionPos.x(key) * 16, SectionPos.y(key) * 16, SectionPos.z(key) * 16);
            pose.pushPose();
            try {
                pose.translate(origin.getX() - eye.x, origin.getY() - eye.y, origin.getZ() - eye.z);
                for (float[] face : section.faces()) {
                    // Checked before each face so no face is half written; the not-ready Mask is
                    // returned without reaching draw.
                    if (vertices.remaining() < 30) return new Mask(null, false);
                    emit(face, pose.last().pose());
                }
            } finally {
                pose.popPose();
            }
            // Keys pack a local position as x in bits 0-3, z in bits 4-7 and y from bit 8 up, so
            // key 0x213 gives offset (3, 2, 1); values are block state ids, and a repeated
            // position keeps the later state.
            for (Map.Entry<Integer, Integer> entry : section.mask().plants().entrySet()) {
                int encoded = entry.getKey();
                plants.put(origin.offset(encoded & 15, encoded >> 8, (encoded >> 4) & 15), Block.stateById(entry.getValue()));
            }
        }
        
        // Plants land in the same buffer after every section face, so they count against the same
        // face limit.
        if (!plants(plants, pose, eye)) return new Mask(null, false);
        // With lod set, the VoxyTerrainOcclusion depth for the eye is passed to draw, which then
        // draws even with an empty buffer.
        return draw(lod ? VoxyTerrainOcclusion.current(eye) : null);
    }

    public static Mask renderBlocks(Map<BlockPos, BlockState> blocks, PoseStack pose, Vec3 eye) {
        begin();
        return plants(blocks, pose, eye) ? draw() : new Mask(null, false);
    }

    private static boolean plants(Map<BlockPos, BlockState> blocks, PoseStack pose, Vec3 eye) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level the block offsets cannot be computed, so this only succeeds when there
        // is nothing to add.
        if (mc.level == null) return blocks.isEmpty();
        
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos position = entry.getKey();
            BlockState state = entry.getValue();
            BakedModel model = mc.getBlockRenderer().getBlockModel(state);
            // The position seed picks random model variants; it is reset before each getQuads call
            // so all seven face lists see the same random state.
            long seed = state.getSeed(position);
            Vec3 offset = state.getOffset(mc.level, position);
            pose.pushPose();
            
            try {
                pose.translate(position.getX() - eye.x + offset.x,
                        position.getY() - eye.y + offset.y,
                        position.getZ() - eye.z + offset.z);
                RANDOM.setSeed(seed);
                
                for (RenderType layer : model.getRenderTypes(state, RANDOM, ModelData.EMPTY)) {
                    // Indices 0-5 pick each Direction and 6 passes null for quads not tied to a
                    // face.
                    for (int faceIndex = 0; faceIndex <= 6; faceIndex++) {
                        RANDOM.setSeed(seed);
                        for (BakedQuad quad : model.getQuads(state, faceIndex == 6 ? null : Direction.values()[faceIndex],
                                RANDOM, ModelData.EMPTY, layer)) {
                            if (vertices.remaining() < 30) return false;
                            int[] data = quad.getVertices();
                            // Quad data holds four vertices of equal stride; offsets 0-2 are the
                            // position and 4-5 the texture coordinates, all stored as float bits.
                            int stride = data.length / 4;
                            Vector3f transformed = new Vector3f();
                            
                            for (int v : new int[] {0, 1, 2, 0, 2, 3}) {
                                int base = v * stride;
                                pose.last().pose().transformPosition(Float.intBitsToFloat(data[base]),
                                        Float.intBitsToFloat(data[base + 1]), Float.intBitsToFloat(data[base + 2]), transformed);
                                vertices.put(transformed.x).put(transformed.y).put(transformed.z)
                                        .put(Float.intBitsToFloat(data[base + 4])).put(Float.intBitsToFloat(data[base + 5]));
                            }
                        }
                    }
                }
            } finally {
                pose.popPose();
            }
        }
        return true;
    }

    /**
     * Faces hold four corners as x, y, z triples, split into triangles 0-1-2 and 0-2-3 like quads,
     * with -1 written for both texture coordinates instead of atlas values.
     */
    private static void emit(float[] face, Matrix4f pose) {
        Vector3f position = new Vector3f();
        for (int v : new int[] {0, 1, 2, 0, 2, 3}) {
            pose.transformPosition(face[v * 3], face[v * 3 + 1], face[v * 3 + 2], position);
            vertices.put(position.x).put(position.y).put(position.z).put(-1).put(-1);
        }
    }

    private static Mask draw() {
        return draw(null);
    }

    private static Mask draw(VoxyTerrainOcclusion.Depth lod) {
        // flip limits reading to exactly the floats written since begin.
        vertices.flip();
        // Nothing is drawn in a shadow pass or with neither geometry nor LOD depth, yet the mask
        // counts as ready.
        if ((!vertices.hasRemaining() && lod == null) || ShaderCompat.shadowPass()) return new Mask(null, true);
        
        Matrix4f matrix = new Matrix4f(RenderSystem.getProjectionMatrix()).mul(RenderSystem.getModelViewMatrix());
        OcclusionDepthPass pass = new OcclusionDepthPass(vertices, matrix, lod != null);
        
        try {
            if (lod != null) pass.drawLod(lod, matrix);
            pass.draw(vertices, matrix, Minecraft.getInstance().getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS).getId());
            return new Mask(pass, true);
        } catch (RuntimeException exception) {
            pass.close();
            throw exception;
        }
    }

    /**
     * Destroys the depth pass state and drops the buffer so the next begin allocates afresh.
     */
    public static void clear() {
        OcclusionDepthPass.destroy();
        vertices = null;
    }
}
