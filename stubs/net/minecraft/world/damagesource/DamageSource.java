// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageSource, members the mod calls only.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() { return type.msgId(); }
    public Entity getDirectEntity() { return directEntity; }
    public Entity getEntity() { return causingEntity; }
    /**
     * Tags come from the type's own set here, not from registry tag data as in Minecraft.
     */
    public boolean is(TagKey<DamageType> tag) { return type.tags().contains(tag); }
}
