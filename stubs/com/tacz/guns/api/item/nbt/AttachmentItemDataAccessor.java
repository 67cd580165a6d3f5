// Stand-in for the guns mod: com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor, members the mod calls only.
package com.tacz.guns.api.item.nbt;

import net.minecraft.nbt.CompoundTag;

public interface AttachmentItemDataAccessor {
    String ZOOM_NUMBER_TAG = "ZoomNumber";

    /** The scope's selected zoom slot stored in its tag; 0 for a missing tag or key. */
    static int getZoomNumberFromTag(CompoundTag tag) {
        return tag == null ? 0 : tag.getInt(ZOOM_NUMBER_TAG);
    }
}
