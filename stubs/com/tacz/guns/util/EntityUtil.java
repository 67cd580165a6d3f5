// Stand-in for the guns mod: com.tacz.guns.util.EntityUtil, members the mod calls only.
package com.tacz.guns.util;

import com.tacz.guns.entity.EntityKineticBullet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityUtil {
    /**
     * Living entities other than the bullet's owner whose boxes the segment from start to end
     * crosses, nearest first. The head is the box's top quarter.
     */
    public static List<EntityKineticBullet.EntityResult> findEntitiesOnPath(EntityKineticBullet bullet, Vec3 start, Vec3 end) {
        List<EntityKineticBullet.EntityResult> hits = new ArrayList<>();
        AABB area = new AABB(start, end).inflate(2.0);
        bullet.level().getEntities().get(EntityTypeTest.forClass(Entity.class), area, entity -> {
            if (entity instanceof LivingEntity && entity != bullet.getOwner() && entity.isAlive()) {
                AABB box = entity.getBoundingBox();
                Vec3 hit = box.contains(start) ? start : box.clip(start, end).orElse(null);
                if (hit != null) {
                    hits.add(new EntityKineticBullet.EntityResult(entity, hit, hit.y >= box.maxY - box.getYsize() / 4));
                }
            }
            return AbortableIterationConsumer.Continuation.CONTINUE;
        });
        hits.sort(Comparator.comparingDouble(hit -> hit.getHitPos().distanceToSqr(start)));
        return hits;
    }
}
