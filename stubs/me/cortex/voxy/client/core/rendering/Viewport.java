// Stand-in for Voxy: me.cortex.voxy.client.core.rendering.Viewport, members the mod calls only.
package me.cortex.voxy.client.core.rendering;

public class Viewport {
}
