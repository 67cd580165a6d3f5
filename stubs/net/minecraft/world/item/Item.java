// Stand-in for Minecraft: net.minecraft.world.item.Item, members the mod calls only.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    public Item(Properties properties) {
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return new InteractionResultHolder<>(InteractionResult.PASS, player.getItemInHand(hand));
    }

    public static class Properties {
        /**
         * Ignores the size; Minecraft keeps it as the stack limit.
         */
        public Properties stacksTo(int maxStackSize) {
            return this;
        }
    }
}
