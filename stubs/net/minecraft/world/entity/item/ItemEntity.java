// Stand-in for Minecraft: net.minecraft.world.entity.item.ItemEntity, members the mod calls only.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class ItemEntity extends Entity {
}
