// Stand-in for Lightman's Currency: io.github.lightman314.lightmanscurrency.common.loot.LootManager, the loot producer SpecialLootCollection recognises.
package io.github.lightman314.lightmanscurrency.common.loot;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LootManager {
    /** Drops the coin loot rolled for a dying entity at its position. */
    public static void DropEntityLoot(LivingEntity entity, List<ItemStack> loot) {
        Level level = entity.level();
        for (ItemStack stack : loot) {
            level.addFreshEntity(new ItemEntity(level, entity.getX(), entity.getY(), entity.getZ(), stack));
        }
    }
}
