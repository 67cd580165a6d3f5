// Stand-in for the guns mod: com.tacz.guns.resource.modifier.AttachmentCacheProperty, members the mod calls only.
package com.tacz.guns.resource.modifier;

public class AttachmentCacheProperty {
}
