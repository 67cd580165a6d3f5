// Stand-in for Iris: net.irisshaders.iris.pipeline.programs.ShaderKey, members the mod calls only.
package net.irisshaders.iris.pipeline.programs;

public enum ShaderKey {
    PARTICLES_TRANS
}
