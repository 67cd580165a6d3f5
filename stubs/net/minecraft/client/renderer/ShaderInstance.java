// Stand-in for Minecraft: net.minecraft.client.renderer.ShaderInstance, reads the shader JSON's uniforms; no GL program.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    /**
     * Reads only the uniform names and default values from the JSON; the format is ignored and no
     * shader program is compiled or linked, unlike Minecraft.
     */
    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        try (InputStream in = provider.open(ResourceLocation.fromNamespaceAndPath(location.getNamespace(),
                "shaders/core/" + location.getPath() + ".json"))) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!json.has("uniforms")) return;
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                JsonArray values = element.getAsJsonObject().getAsJsonArray("values");
                float[] floats = new float[values.size()];
                for (int i = 0; i < floats.length; i++) floats[i] = values.get(i).getAsFloat();
                uniforms.put(element.getAsJsonObject().get("name").getAsString(), new Uniform(floats));
            }
        }
    }

    public Uniform getUniform(String name) { return uniforms.get(name); }

    /** An unknown name gives a detached uniform, so setting it has no effect. */
    public Uniform safeGetUniform(String name) {
        Uniform uniform = uniforms.get(name);
        return uniform != null ? uniform : new Uniform(new float[0]);
    }
}
