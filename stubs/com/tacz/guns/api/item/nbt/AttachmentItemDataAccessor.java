// Stand-in for the guns mod: com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor, members the mod calls only.
package com.tacz.guns.api.item.nbt;

public interface AttachmentItemDataAccessor {
}
