// Stand-in for Minecraft: net.minecraft.world.entity.item.ItemEntity, members the mod calls only.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
        setDeltaMovement(new Vec3(level.random.nextFloat() * 0.2 - 0.1, 0.2, level.random.nextFloat() * 0.2 - 0.1));
    }

    public ItemStack getItem() { return item; }
}
