// Stand-in for Minecraft: net.minecraft.world.item.Equipable, an item worn in an equipment slot.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(getEquipmentSlot());
        // Skips Minecraft's check that stops a cursed item from being swapped off outside creative
        // mode.
        if (ItemStack.matches(held, worn)) return new InteractionResultHolder<>(InteractionResult.FAIL, held);
        player.setItemSlot(getEquipmentSlot(), held.copy());
        player.setItemInHand(hand, worn.copy());
        return new InteractionResultHolder<>(level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME,
                player.getItemInHand(hand));
    }
}
