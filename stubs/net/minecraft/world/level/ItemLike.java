// Stand-in for Minecraft: net.minecraft.world.level.ItemLike, members the mod calls only.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
