// Stand-in for the guns mod: com.tacz.guns.resource.index.CommonAttachmentIndex, members the mod calls only.
package com.tacz.guns.resource.index;

import com.tacz.guns.api.item.attachment.AttachmentType;

public record CommonAttachmentIndex(AttachmentType getType) {
}
