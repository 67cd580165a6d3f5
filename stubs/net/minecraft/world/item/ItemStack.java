// Stand-in for Minecraft: net.minecraft.world.item.ItemStack, members the mod calls only.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private final int count;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    public Item getItem() { return isEmpty() ? null : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public boolean is(Item other) { return !isEmpty() && item == other; }
    public boolean is(Holder<Item> holder) { return is(holder.value()); }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }

    /**
     * Compares item and count only, while Minecraft also compares the data components.
     */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a.isEmpty() ? b.isEmpty() : a.item == b.getItem() && a.count == b.getCount();
    }
}
