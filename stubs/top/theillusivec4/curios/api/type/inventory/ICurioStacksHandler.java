// Stand-in for Curios: top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler, members the mod calls only.
package top.theillusivec4.curios.api.type.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/**
 * Holds one slot type's stacks with per-slot active flags; Simple serves as both the handler and
 * its own stack store.
 */
public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    boolean isActive(int slot);

    /** One slot type's stacks with a per-slot active flag; slots start empty and active. */
    final class Simple implements ICurioStacksHandler, IDynamicStackHandler {
        private final ItemStack[] stacks;
        private final boolean[] active;

        public Simple(int slots) {
            stacks = new ItemStack[slots];
            Arrays.fill(stacks, ItemStack.EMPTY);
            active = new boolean[slots];
            Arrays.fill(active, true);
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return this;
        }

        @Override
        public boolean isActive(int slot) {
            return slot >= 0 && slot < active.length && active[slot];
        }

        public void setActive(int slot, boolean value) {
            active[slot] = value;
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            stacks[slot] = stack;
        }
    }
}
