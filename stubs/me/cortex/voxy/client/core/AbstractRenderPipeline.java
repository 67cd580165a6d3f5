// Stand-in for Voxy: me.cortex.voxy.client.core.AbstractRenderPipeline, members the mod calls only.
package me.cortex.voxy.client.core;

public class AbstractRenderPipeline {
}
