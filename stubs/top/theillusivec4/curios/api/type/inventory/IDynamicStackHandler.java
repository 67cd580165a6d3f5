// Stand-in for Curios: top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler, members the mod calls only.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.world.item.ItemStack;

public interface IDynamicStackHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);
}
