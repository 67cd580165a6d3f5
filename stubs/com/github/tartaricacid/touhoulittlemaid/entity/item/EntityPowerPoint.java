// Stand-in for Touhou Little Maid: com.github.tartaricacid.touhoulittlemaid.entity.item.EntityPowerPoint, members the mod calls only.
package com.github.tartaricacid.touhoulittlemaid.entity.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A power point orb worth a number of points. */
public class EntityPowerPoint extends Entity {
    /**
     * Registers a bare entity that players never collect, unlike Touhou Little Maid's orb, which
     * players pick up.
     */
    public static final EntityType<EntityPowerPoint> TYPE = BuiltInRegistries.ENTITY_TYPE.register(
            ResourceLocation.fromNamespaceAndPath("touhou_little_maid", "power_point"),
            new EntityType<EntityPowerPoint>(EntityPowerPoint::new, 0.5F, 0.5F, 6));
    private int value;

    public EntityPowerPoint(EntityType<? extends EntityPowerPoint> type, Level level) {
        super(type, level);
    }

    public EntityPowerPoint(Level level, double x, double y, double z, int value) {
        this(TYPE, level);
        setPos(x, y, z);
        this.value = value;
        setDeltaMovement(new Vec3(level.random.nextFloat() * 0.4 - 0.2, level.random.nextFloat() * 0.4, level.random.nextFloat() * 0.4 - 0.2));
    }

    public int getValue() {
        return value;
    }
}
