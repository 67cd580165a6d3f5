// Stand-in for the guns mod: com.tacz.guns.api.item.attachment.AttachmentType, members the mod calls only.
package com.tacz.guns.api.item.attachment;

public enum AttachmentType {
    SCOPE, MUZZLE
}
