// Stand-in for the guns mod: com.tacz.guns.client.renderer.block.TargetRenderer, members the mod calls only.
package com.tacz.guns.client.renderer.block;

public class TargetRenderer {
}
