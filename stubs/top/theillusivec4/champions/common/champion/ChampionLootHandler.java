// Stand-in for Champions: top.theillusivec4.champions.common.champion.ChampionLootHandler, the loot producer SpecialLootCollection recognises.
package top.theillusivec4.champions.common.champion;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ChampionLootHandler {
    /** Drops one extra champion loot stack at the dying champion's position. */
    public static void spawnDrop(ItemStack stack, LivingEntity champion) {
        Level level = champion.level();
        level.addFreshEntity(new ItemEntity(level, champion.getX(), champion.getY(), champion.getZ(), stack));
    }
}
