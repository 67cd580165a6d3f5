// Stand-in for the guns mod: com.tacz.guns.entity.shooter.ShooterDataHolder, members the mod calls only.
package com.tacz.guns.entity.shooter;

import com.tacz.guns.resource.modifier.AttachmentCacheProperty;

public class ShooterDataHolder {
    public boolean isAiming;
    public boolean isCrawling;
    public AttachmentCacheProperty cacheProperty;
}
