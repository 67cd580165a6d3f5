// Stand-in for the guns mod: com.tacz.guns.client.resource.index.ClientAttachmentIndex, members the mod calls only.
package com.tacz.guns.client.resource.index;

public record ClientAttachmentIndex(boolean isScope, float[] getZoom, int[] getViews) {
}
