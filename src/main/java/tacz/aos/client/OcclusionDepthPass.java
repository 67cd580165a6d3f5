/*
 * Builds a temporary depth-only occluder inside the currently bound draw framebuffer. The
 * constructor narrows the work to the screen rectangle that the given vertices cover and saves
 * that rectangle's depth. draw writes alpha-tested geometry depth and saves it again. close saves
 * the depth left by whatever rendered since then, and restores the original depth where the added
 * geometry depth survived untouched. drawLod separately reprojects an external terrain depth
 * texture into the same depth buffer. The programs, VAO, VBO and three depth textures are static
 * and shared by every instance, are created or grown on demand and are released by destroy.
 */
package tacz.aos.client;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL33C;
import org.lwjgl.opengl.GL45C;

final class OcclusionDepthPass implements AutoCloseable {
    /**
     * Shared GL objects, lazily created. textures[0], [1] and [2] hold the original, plant and
     * final depth snapshots. capacityWidth and capacityHeight are their allocated size, which only
     * grows until destroy resets it.
     */
    private static int plantProgram, restoreProgram, lodProgram, vao, vbo; private static final int[] textures = new int[3]; private static int capacityWidth, capacityHeight;
    /**
     * framebuffer is the draw framebuffer bound at construction. viewport starts as the GL
     * viewport and is then shifted to the lower-left corner of the covered rectangle, whose size
     * is width by height. finished makes close run once.
     */
    private final int width; private final int height; private final int framebuffer; private final int[] viewport = new int[4]; private boolean finished;
    /**
     * Takes interleaved position (xyz) and uv, five floats per vertex, as uploaded by draw.
     */
    private static final String VERTEX = """
            #version 330 core
            layout(location=0) in vec3 position;
            layout(location=1) in vec2 uv;
            uniform mat4 matrix;
            out vec2 texCoord;
            void main() { gl_Position=matrix*vec4(position,1.0); texCoord=uv; }
            """;
    /**
     * Depth-only fragment stage. A negative u skips the atlas lookup, so the fragment is kept as
     * solid. Otherwise texels with alpha below 0.1 are cut out.
     */
    private static final String ALPHA = """
            #version 330 core
            uniform sampler2D atlas;
            in vec2 texCoord;
            void main() { if(texCoord.x>=0.0 && texture(atlas,texCoord).a<0.1) discard; }
            """;
    /**
     * Attribute-less full-screen triangle. Vertex IDs 0, 1 and 2 give p = (0,0), (2,0) and (0,2),
     * which map to clip (-1,-1), (3,-1) and (-1,3), covering the whole viewport with one triangle.
     */
    private static final String SCREEN = """
            #version 330 core
            void main() {
                vec2 p=vec2((gl_VertexID<<1)&2,gl_VertexID&2);
                gl_Position=vec4(p*2.0-1.0,0.0,1.0);
            }
            """;
    /**
     * origin converts window coordinates into texel indices of the snapshots, which were copied to
     * texel (0,0). Worked case: original 0.8, plant 0.5, final 0.5 restores 0.8. Final 0.3 keeps
     * 0.3. A pixel that the plant geometry did not cover has plant equal to original and is left
     * alone.
     */
    private static final String RESTORE = """
            #version 330 core
            uniform sampler2D originalDepth;
            uniform sampler2D plantDepth;
            uniform sampler2D finalDepth;
            uniform ivec2 origin;
            void main() {
                ivec2 p=ivec2(gl_FragCoord.xy)-origin;
                float original=texelFetch(originalDepth,p,0).r;
                float plant=texelFetch(plantDepth,p,0).r;
                float finalValue=texelFetch(finalDepth,p,0).r;
                // Keep closer entity fragments. Remove only unchanged invisible plant fragments.
                if(finalValue!=plant || plant==original) discard;
                gl_FragDepth=original;
            }
            """;

    /**
     * For each target pixel, finds the source texel along the same screen ray and converts that
     * texel's depth back into target window depth. Texels equal to clearDepth, rays outside the
     * source image, and points behind either camera or outside [0,1) are discarded.
     */
    private static final String LOD = """
            #version 330 core
            uniform sampler2D terrainDepth;
            uniform mat4 sourceFromTarget;
            uniform mat4 targetFromSource;
            uniform vec4 targetViewport;
            uniform ivec2 sourceSize;
            uniform bool sourceZeroToOne;
            uniform bool targetZeroToOne;
            uniform float clearDepth;
            void main() {
                vec2 xy=(gl_FragCoord.xy-targetViewport.xy)/targetViewport.zw*2.0-1.0;
                // Same-frame camera origin: screen rays differ only by projection/rotation.
                vec4 ray=sourceFromTarget*vec4(xy,0.5,1.0);
                if(ray.w<=0.0)discard;
                vec2 uv=ray.xy/ray.w*0.5+0.5;
                if(any(lessThan(uv,vec2(0)))||any(greaterThanEqual(uv,vec2(1))))discard;
                ivec2 p=ivec2(uv*vec2(sourceSize));
                float d=texelFetch(terrainDepth,p,0).r;
                if(abs(d-clearDepth)<1e-7)discard;
                vec2 sourceXY=(vec2(p)+0.5)/vec2(sourceSize)*2.0-1.0;
                vec4 target=targetFromSource*vec4(sourceXY,sourceZeroToOne?d:d*2.0-1.0,1.0);
                if(target.w<=0.0)discard;
                float z=target.z/target.w;
                z=targetZeroToOne?z:z*0.5+0.5;
                if(z<0.0||z>=1.0)discard;
                gl_FragDepth=z;
            }
            """;
    /**
     * Uses the vertex bounds rather than the full viewport.
     */
    OcclusionDepthPass(FloatBuffer vertices, Matrix4f matrix) { this(vertices, matrix, false); }

    /**
     * Requires a current GL context. Vertices are read from position to limit without moving the
     * buffer position.
     */
    OcclusionDepthPass(FloatBuffer vertices, Matrix4f matrix, boolean fullViewport) {
        // Screen-space bounds of the vertices (5 floats each); any vertex behind the camera falls back to the whole viewport.
        this.framebuffer = GL33C.glGetInteger(GL33C.GL_DRAW_FRAMEBUFFER_BINDING); GL33C.glGetIntegerv(GL33C.GL_VIEWPORT, this.viewport); double minX = 1.0, minY = 1.0, maxX = -1.0, maxY = -1.0; Vector4f clip = new Vector4f();
        // Starting with min 1 and max -1 means an empty buffer yields an inverted box. The
        // clamping below turns that into a one-pixel-wide strip at the right and top edges.
        for (int index = vertices.position(); index < vertices.limit(); index += 5) { matrix.transform(clip.set(vertices.get(index), vertices.get(index + 1), vertices.get(index + 2), 1.0F)); if (clip.w <= 0.0F) { minX = minY = -1.0; maxX = maxY = 1.0; break; } double x = clip.x / clip.w, y = clip.y / clip.w; minX = Math.min(minX, x); minY = Math.min(minY, y); maxX = Math.max(maxX, x); maxY = Math.max(maxY, y); }
        // fullViewport overrides the vertex bounds, but the pixel margin and clamping still apply.
        if (fullViewport) { minX = minY = -1.0; maxX = maxY = 1.0; }
        // NDC maps to pixels with a 2-pixel margin, clamped to the viewport, and each side is kept
        // at least 1 pixel. Example: width 1920, x from -0.5 to 0.5 gives left 478 and right 1442,
        // so width is 964.
        int left = bounded((int) Math.floor((minX + 1.0) * 0.5 * this.viewport[2]) - 2, this.viewport[2] - 1), bottom = bounded((int) Math.floor((minY + 1.0) * 0.5 * this.viewport[3]) - 2, this.viewport[3] - 1); int right = Math.max(left + 1, bounded((int) Math.ceil((maxX + 1.0) * 0.5 * this.viewport[2]) + 2, this.viewport[2])), top = Math.max(bottom + 1, bounded((int) Math.ceil((maxY + 1.0) * 0.5 * this.viewport[3]) + 2, this.viewport[3])); this.viewport[0] += left; this.viewport[1] += bottom; this.width = right - left; this.height = top - bottom;
        // The State snapshot restores the caller's bindings after texture allocation and the first
        // copy.
        try (State ignored = new State()) {
            // plantProgram doubles as the init flag for the restore program, VAO and VBO.
            // lodProgram is created separately in drawLod.
            if (plantProgram == 0) { plantProgram = program(VERTEX, ALPHA); restoreProgram = program(SCREEN, RESTORE); vao = GL33C.glGenVertexArrays(); vbo = GL33C.glGenBuffers(); }
            // Capacity rounds up to a multiple of 64 and never shrinks, so 964 becomes 1024. The
            // unpack buffer is unbound so the null data pointer allocates storage instead of
            // reading from a bound buffer.
            if (capacityWidth < width || capacityHeight < height) { capacityWidth = Math.max(capacityWidth, ((width + 63) / 64) * 64); capacityHeight = Math.max(capacityHeight, ((height + 63) / 64) * 64); GL33C.glActiveTexture(GL33C.GL_TEXTURE0); GL33C.glBindBuffer(GL33C.GL_PIXEL_UNPACK_BUFFER, 0);
                // Reallocating all three textures keeps them the same size. Nearest filtering with
                // no compare mode lets the shaders texelFetch raw depth values.
                for (int index = 0; index < textures.length; index++) { if (textures[index] == 0) textures[index] = GL33C.glGenTextures(); GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, textures[index]); GL33C.glTexImage2D(GL33C.GL_TEXTURE_2D, 0, GL33C.GL_DEPTH_COMPONENT32F, capacityWidth, capacityHeight, 0, GL33C.GL_DEPTH_COMPONENT, GL33C.GL_FLOAT, (ByteBuffer) null); GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_MIN_FILTER, GL33C.GL_NEAREST); GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_MAG_FILTER, GL33C.GL_NEAREST); GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_COMPARE_MODE, GL33C.GL_NONE); }
            }
            // Saves the untouched depth of the rectangle as the "original" snapshot.
            copy(0);
        }
    }

    /**
     * Returns without drawing when the framebuffer's depth attachment is the LOD texture itself,
     * since it would be both sampled and written. The two matrices form the source/target round
     * trip, and the target viewport is the current GL viewport. LEQUAL with the depth test on
     * means the reprojected depth only replaces values that are farther or equal.
     * VoxyTerrainOcclusion.applied is called after the draw.
     */
    void drawLod(VoxyTerrainOcclusion.Depth lod, Matrix4f matrix) { try (State ignored = new State()) { GL33C.glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, framebuffer); int depth = GL33C.glGetFramebufferAttachmentParameteri(GL33C.GL_DRAW_FRAMEBUFFER, GL33C.GL_DEPTH_ATTACHMENT, GL33C.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME); if (depth == lod.texture()) return; if (lodProgram == 0) lodProgram = program(SCREEN, LOD); GL33C.glUseProgram(lodProgram); GL33C.glBindVertexArray(vao); GL33C.glActiveTexture(GL33C.GL_TEXTURE0); GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, lod.texture()); GL33C.glBindSampler(0, 0); GL33C.glUniform1i(GL33C.glGetUniformLocation(lodProgram, "terrainDepth"), 0); GL33C.glUniformMatrix4fv(GL33C.glGetUniformLocation(lodProgram, "sourceFromTarget"), false, new Matrix4f(lod.mvp()).mul(new Matrix4f(matrix).invert()).get(new float[16])); GL33C.glUniformMatrix4fv(GL33C.glGetUniformLocation(lodProgram, "targetFromSource"), false, new Matrix4f(matrix).mul(new Matrix4f(lod.mvp()).invert()).get(new float[16])); int[] full = new int[4]; GL33C.glGetIntegerv(GL33C.GL_VIEWPORT, full); GL33C.glUniform4f(GL33C.glGetUniformLocation(lodProgram, "targetViewport"), full[0], full[1], full[2], full[3]); GL33C.glUniform2i(GL33C.glGetUniformLocation(lodProgram, "sourceSize"), lod.width(), lod.height()); GL33C.glUniform1i(GL33C.glGetUniformLocation(lodProgram, "sourceZeroToOne"), lod.zeroToOne() ? 1 : 0); GL33C.glUniform1i(GL33C.glGetUniformLocation(lodProgram, "targetZeroToOne"), GL33C.glGetInteger(GL45C.GL_CLIP_DEPTH_MODE) == GL45C.GL_ZERO_TO_ONE ? 1 : 0); GL33C.glUniform1f(GL33C.glGetUniformLocation(lodProgram, "clearDepth"), lod.clear()); GL33C.glColorMask(false, false, false, false); GL33C.glDepthMask(true); GL33C.glEnable(GL33C.GL_DEPTH_TEST); GL33C.glDepthFunc(GL33C.GL_LEQUAL); GL33C.glDisable(GL33C.GL_BLEND); GL33C.glDisable(GL33C.GL_CULL_FACE); GL33C.glDisable(GL33C.GL_STENCIL_TEST); GL33C.glDisable(GL33C.GL_SCISSOR_TEST); GL33C.glDrawArrays(GL33C.GL_TRIANGLES, 0, 3); VoxyTerrainOcclusion.applied(); } }

    /**
     * vertices uses the same five-float layout as the constructor, and atlas is the texture
     * sampled for the alpha test. The draw runs in the current viewport, not the shrunk one.
     */
    void draw(FloatBuffer vertices, Matrix4f matrix, int atlas) {
        try (State ignored = new State()) {
            // A stride of 20 bytes with uv at offset 12 matches five floats. The vertex count is
            // the remaining floats divided by five. LEQUAL depth writes with no color, followed by
            // copy(1), record the "plant" depth snapshot.
            GL33C.glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, framebuffer); GL33C.glUseProgram(plantProgram); GL33C.glBindVertexArray(vao); GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, vbo); GL33C.glBufferData(GL33C.GL_ARRAY_BUFFER, vertices, GL33C.GL_STREAM_DRAW); GL33C.glEnableVertexAttribArray(0); GL33C.glVertexAttribPointer(0, 3, GL33C.GL_FLOAT, false, 20, 0L); GL33C.glEnableVertexAttribArray(1); GL33C.glVertexAttribPointer(1, 2, GL33C.GL_FLOAT, false, 20, 12L); GL33C.glActiveTexture(GL33C.GL_TEXTURE0); GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, atlas); GL33C.glBindSampler(0, 0); GL33C.glUniform1i(GL33C.glGetUniformLocation(plantProgram, "atlas"), 0); GL33C.glUniformMatrix4fv(GL33C.glGetUniformLocation(plantProgram, "matrix"), false, matrix.get(new float[16])); GL33C.glColorMask(false, false, false, false); GL33C.glDepthMask(true); GL33C.glEnable(GL33C.GL_DEPTH_TEST); GL33C.glDepthFunc(GL33C.GL_LEQUAL); GL33C.glDisable(GL33C.GL_BLEND); GL33C.glDisable(GL33C.GL_CULL_FACE); GL33C.glDisable(GL33C.GL_STENCIL_TEST); GL33C.glDrawArrays(GL33C.GL_TRIANGLES, 0, vertices.remaining() / 5); copy(1);
        }
    }

    /**
     * Must run after draw, because textures[1] must already hold the plant snapshot. Anything
     * drawn between draw and close that changes depth is preserved by the restore shader.
     */
    @Override public void close() {
        // Guards against a second restore, which would compare stale snapshots.
        if (this.finished) return;
        this.finished = true;
        try (State ignored = new State()) {
            // copy(2) captures the final depth before the restore overwrites it. The viewport is
            // limited to the covered rectangle so the full-screen triangle touches only copied
            // texels.
            copy(2); GL33C.glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, framebuffer); GL33C.glViewport(viewport[0], viewport[1], width, height); GL33C.glUseProgram(restoreProgram); GL33C.glBindVertexArray(vao);
            // Binds the three snapshots to units 0 to 2, and clears sampler objects so the
            // textures' nearest, non-compare parameters apply.
            for (int index = 0; index < textures.length; index++) { GL33C.glActiveTexture(GL33C.GL_TEXTURE0 + index); GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, textures[index]); GL33C.glBindSampler(index, 0); }
            // ALWAYS lets the shader write the original depth even when it is farther than the
            // current value.
            GL33C.glUniform1i(GL33C.glGetUniformLocation(restoreProgram, "originalDepth"), 0); GL33C.glUniform1i(GL33C.glGetUniformLocation(restoreProgram, "plantDepth"), 1); GL33C.glUniform1i(GL33C.glGetUniformLocation(restoreProgram, "finalDepth"), 2); GL33C.glUniform2i(GL33C.glGetUniformLocation(restoreProgram, "origin"), viewport[0], viewport[1]); GL33C.glColorMask(false, false, false, false); GL33C.glDepthMask(true); GL33C.glEnable(GL33C.GL_DEPTH_TEST); GL33C.glDepthFunc(GL33C.GL_ALWAYS); GL33C.glDisable(GL33C.GL_BLEND); GL33C.glDisable(GL33C.GL_CULL_FACE); GL33C.glDisable(GL33C.GL_STENCIL_TEST); GL33C.glDisable(GL33C.GL_SCISSOR_TEST); GL33C.glDrawArrays(GL33C.GL_TRIANGLES, 0, 3);
        }
    }

    /**
     * Clamps into [0, max]. A negative value becomes 0.
     */
    private static int bounded(int value, int max) { return Math.max(0, Math.min(value, max)); }
    /**
     * Copies the rectangle's current depth from framebuffer into texel (0,0) of the chosen
     * snapshot. A texture's capacity is never smaller than width and height.
     */
    private void copy(int index) { GL33C.glBindFramebuffer(GL33C.GL_READ_FRAMEBUFFER, framebuffer); GL33C.glActiveTexture(GL33C.GL_TEXTURE0); GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, textures[index]); GL33C.glCopyTexSubImage2D(GL33C.GL_TEXTURE_2D, 0, 0, 0, viewport[0], viewport[1], width, height); }
    /**
     * The shaders are deleted right after linking, which frees them once the program goes. A link
     * failure throws with the info log.
     */
    private static int program(String vertex, String fragment) { int vs = shader(GL33C.GL_VERTEX_SHADER, vertex), fs = shader(GL33C.GL_FRAGMENT_SHADER, fragment), p = GL33C.glCreateProgram(); GL33C.glAttachShader(p, vs); GL33C.glAttachShader(p, fs); GL33C.glLinkProgram(p); GL33C.glDeleteShader(vs); GL33C.glDeleteShader(fs); if (GL33C.glGetProgrami(p, GL33C.GL_LINK_STATUS) == 0) throw new IllegalStateException(GL33C.glGetProgramInfoLog(p)); return p; }
    /**
     * A compile failure throws with the info log, and the failed shader object is not deleted.
     */
    private static int shader(int type, String source) { int shader = GL33C.glCreateShader(type); GL33C.glShaderSource(shader, source); GL33C.glCompileShader(shader); if (GL33C.glGetShaderi(shader, GL33C.GL_COMPILE_STATUS) == 0) throw new IllegalStateException(GL33C.glGetShaderInfoLog(shader)); return shader; }
    /**
     * Zeroing the handles and capacity makes the next constructor and drawLod recreate everything.
     */
    static void destroy() { for (int index = 0; index < textures.length; index++) { if (textures[index] != 0) GL33C.glDeleteTextures(textures[index]); textures[index] = 0; } if (plantProgram != 0) GL33C.glDeleteProgram(plantProgram); if (restoreProgram != 0) GL33C.glDeleteProgram(restoreProgram); if (lodProgram != 0) GL33C.glDeleteProgram(lodProgram); if (vao != 0) GL33C.glDeleteVertexArrays(vao); if (vbo != 0) GL33C.glDeleteBuffers(vbo); plantProgram = restoreProgram = lodProgram = vao = vbo = capacityWidth = capacityHeight = 0; }

    // Snapshot of the GL state the passes touch, restored on close.
    private static final class State implements AutoCloseable {
        /**
         * These are the captured values that close binds back.
         */
        final int draw = GL33C.glGetInteger(GL33C.GL_DRAW_FRAMEBUFFER_BINDING), read = GL33C.glGetInteger(GL33C.GL_READ_FRAMEBUFFER_BINDING), program = GL33C.glGetInteger(GL33C.GL_CURRENT_PROGRAM), array = GL33C.glGetInteger(GL33C.GL_VERTEX_ARRAY_BINDING), buffer = GL33C.glGetInteger(GL33C.GL_ARRAY_BUFFER_BINDING), unpack = GL33C.glGetInteger(GL33C.GL_PIXEL_UNPACK_BUFFER_BINDING), active = GL33C.glGetInteger(GL33C.GL_ACTIVE_TEXTURE), depthFunc = GL33C.glGetInteger(GL33C.GL_DEPTH_FUNC);
        final boolean depth = GL33C.glIsEnabled(GL33C.GL_DEPTH_TEST), blend = GL33C.glIsEnabled(GL33C.GL_BLEND), cull = GL33C.glIsEnabled(GL33C.GL_CULL_FACE), stencil = GL33C.glIsEnabled(GL33C.GL_STENCIL_TEST), scissor = GL33C.glIsEnabled(GL33C.GL_SCISSOR_TEST), depthWrite = GL33C.glGetBoolean(GL33C.GL_DEPTH_WRITEMASK);
        /**
         * colors holds four write-mask bytes for each possible draw buffer. binding and samplers
         * cover texture units 0 to 2, the units the passes use.
         */
        final int[] viewport = new int[4], binding = new int[3], samplers = new int[3]; final ByteBuffer colors = BufferUtils.createByteBuffer(4 * GL33C.glGetInteger(GL33C.GL_MAX_DRAW_BUFFERS));
        /**
         * glGetBooleani_v writes at the buffer's position, so the position is moved to each slot
         * and cleared afterwards. Walking the units changes the active texture, which close
         * restores.
         */
        State() { GL33C.glGetIntegerv(GL33C.GL_VIEWPORT, viewport); for (int index = 0; index < colors.capacity() / 4; index++) { colors.position(index * 4); GL33C.glGetBooleani_v(GL33C.GL_COLOR_WRITEMASK, index, colors); } colors.clear(); for (int index = 0; index < binding.length; index++) { GL33C.glActiveTexture(GL33C.GL_TEXTURE0 + index); binding[index] = GL33C.glGetInteger(GL33C.GL_TEXTURE_BINDING_2D); samplers[index] = GL33C.glGetInteger(GL33C.GL_SAMPLER_BINDING); } }
        /**
         * Unit bindings are restored before the active texture unit, so the saved unit ends up
         * active.
         */
        @Override public void close() { GL33C.glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, this.draw); GL33C.glBindFramebuffer(GL33C.GL_READ_FRAMEBUFFER, this.read); GL33C.glUseProgram(this.program); GL33C.glBindVertexArray(this.array); GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, this.buffer); GL33C.glBindBuffer(GL33C.GL_PIXEL_UNPACK_BUFFER, this.unpack); for (int index = 0; index < binding.length; index++) { GL33C.glActiveTexture(GL33C.GL_TEXTURE0 + index); GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, binding[index]); GL33C.glBindSampler(index, samplers[index]); } GL33C.glActiveTexture(this.active); for (int index = 0; index < colors.capacity() / 4; index++) GL33C.glColorMaski(index, colors.get(index * 4) != 0, colors.get(index * 4 + 1) != 0, colors.get(index * 4 + 2) != 0, colors.get(index * 4 + 3) != 0); GL33C.glDepthMask(this.depthWrite); GL33C.glDepthFunc(this.depthFunc); enable(GL33C.GL_DEPTH_TEST, this.depth); enable(GL33C.GL_BLEND, this.blend); enable(GL33C.GL_CULL_FACE, this.cull); enable(GL33C.GL_STENCIL_TEST, this.stencil); enable(GL33C.GL_SCISSOR_TEST, this.scissor); GL33C.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]); }
        /**
         * Maps a saved flag to glEnable or glDisable.
         */
        private static void enable(int flag, boolean enabled) { if (enabled) GL33C.glEnable(flag); else GL33C.glDisable(flag); }
    }
}
