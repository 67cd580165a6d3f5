// Stand-in for Iris: net.irisshaders.iris.pipeline.WorldRenderingPipeline, members the mod calls only.
package net.irisshaders.iris.pipeline;

public interface WorldRenderingPipeline {
}
