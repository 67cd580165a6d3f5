// Stand-in for Iris: net.irisshaders.iris.pipeline.programs.ShaderMap, the members ShaderRenderingPipeline callers use.
package net.irisshaders.iris.pipeline.programs;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.ShaderInstance;

public class ShaderMap {
    private final Map<ShaderKey, ShaderInstance> shaders = new EnumMap<>(ShaderKey.class);

    public ShaderInstance getShader(ShaderKey key) {
        return shaders.get(key);
    }

    /**
     * Only this stub can add shaders; Iris builds its shader map itself.
     */
    public void put(ShaderKey key, ShaderInstance shader) {
        shaders.put(key, shader);
    }
}
