// Stand-in for Minecraft: net.minecraft.client.renderer.ShaderInstance, reads the shader JSON's uniforms; no GL program.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private static final Pattern UNIFORM = Pattern.compile(
            "\\{[^{}]*?\"name\"\\s*:\\s*\"([^\"]+)\"[^{}]*?\"values\"\\s*:\\s*\\[([^\\]]*)\\][^{}]*}");
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        String json;
        try (InputStream in = provider.open(ResourceLocation.fromNamespaceAndPath(location.getNamespace(),
                "shaders/core/" + location.getPath() + ".json"))) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int start = json.indexOf("\"uniforms\"");
        if (start < 0) return;
        Matcher m = UNIFORM.matcher(json.substring(start));
        while (m.find()) {
            String[] parts = m.group(2).isBlank() ? new String[0] : m.group(2).split(",");
            float[] values = new float[parts.length];
            for (int i = 0; i < parts.length; i++) values[i] = Float.parseFloat(parts[i].trim());
            uniforms.put(m.group(1), new Uniform(values));
        }
    }

    public Uniform getUniform(String name) { return uniforms.get(name); }

    /** An unknown name gives a detached uniform, so setting it has no effect. */
    public Uniform safeGetUniform(String name) {
        Uniform uniform = uniforms.get(name);
        return uniform != null ? uniform : new Uniform(new float[0]);
    }
}
