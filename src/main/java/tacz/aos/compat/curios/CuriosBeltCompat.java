/*
 * Registers the tactical collection belt as a Curios item and checks whether a player wears it in
 * an active slot. Registration restricts the item to the "belt" slot type, and isEquipped scans
 * only that slot type's stacks, so both methods depend on the same identifier.
 */
package tacz.aos.compat.curios;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import tacz.aos.block.ModContent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/** Centralises optional Curios API access for the tactical collection belt. */
public final class CuriosBeltCompat {
    private CuriosBeltCompat() {
    }

    public static void register() {
        CuriosApi.registerCurio(ModContent.TACTICAL_COLLECTION_BELT.get(), new ICurioItem() {
            @Override
            public boolean canEquip(SlotContext slotContext, ItemStack stack) {
                // Any slot identifier other than "belt" rejects the item, including other
                // accessory slots.
                return "belt".equals(slotContext.identifier());
            }
        });
    }

    public static boolean isEquipped(Player player) {
        // A player with no Curios inventory gives false rather than an error.
        ICuriosItemHandler inventory = CuriosApi.getCuriosInventory(player).orElse(null);
        if (inventory == null) return false;
        ICurioStacksHandler belt = inventory.getCurios().get("belt");
        // A player with no belt slot type at all counts as not wearing the belt.
        if (belt == null) return false;
        IDynamicStackHandler stacks = belt.getStacks();
        for (int slot = 0; slot < stacks.getSlots(); slot++) {
            // Both tests must pass for the same index. A slot that still holds the belt but is
            // inactive does not count.
            if (inventory.isSlotActive("belt", slot)
                    && stacks.getStackInSlot(slot).is(ModContent.TACTICAL_COLLECTION_BELT)) {
                return true;
            }
        }
        return false;
    }
}
