// Stand-in for the guns mod: com.tacz.guns.api.entity.IGunOperator, members the mod calls only.
package com.tacz.guns.api.entity;

import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * Implemented by every LivingEntity (the guns mod adds it to LivingEntity). The shooter data is
 * kept per entity in a plain store.
 */
public interface IGunOperator {
    Map<IGunOperator, ShooterDataHolder> HOLDERS = Collections.synchronizedMap(new WeakHashMap<>());

    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return (IGunOperator) entity;
    }

    default ShooterDataHolder getDataHolder() {
        return HOLDERS.computeIfAbsent(this, k -> new ShooterDataHolder());
    }

    default boolean getSynIsAiming() {
        return getDataHolder().isAiming;
    }

    default AttachmentCacheProperty getCacheProperty() {
        return getDataHolder().cacheProperty;
    }
}
