// Stand-in for Iris: net.irisshaders.iris.pipeline.ShaderRenderingPipeline, members the mod calls only.
package net.irisshaders.iris.pipeline;

public interface ShaderRenderingPipeline {
}
