// Stand-in for Iris: net.irisshaders.iris.Iris, members the mod calls only.
package net.irisshaders.iris;

import net.irisshaders.iris.pipeline.PipelineManager;

public class Iris {
    private static final PipelineManager PIPELINE_MANAGER = new PipelineManager();

    public static PipelineManager getPipelineManager() {
        return PIPELINE_MANAGER;
    }
}
