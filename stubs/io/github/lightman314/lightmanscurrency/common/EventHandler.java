// Stand-in for Lightman's Currency: io.github.lightman314.lightmanscurrency.common.EventHandler, the loot producer SpecialLootCollection recognises.
package io.github.lightman314.lightmanscurrency.common;

import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EventHandler {
    /** Drops the coins a dying player carried in its wallet at its position. */
    public static void playerDrops(Player player, List<ItemStack> wallet) {
        Level level = player.level();
        for (ItemStack stack : wallet) {
            level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY(), player.getZ(), stack));
        }
    }
}
