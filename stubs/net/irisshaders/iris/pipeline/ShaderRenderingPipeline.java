// Stand-in for Iris: net.irisshaders.iris.pipeline.ShaderRenderingPipeline, members the mod calls only.
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.pipeline.programs.ShaderMap;

public interface ShaderRenderingPipeline extends WorldRenderingPipeline {
    boolean shouldOverrideShaders();

    ShaderMap getShaderMap();
}
