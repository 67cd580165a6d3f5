// Stand-in for NeoForge: net.neoforged.neoforge.registries.DeferredItem, members the mod calls only.
package net.neoforged.neoforge.registries;

import net.minecraft.world.item.Item;
public class DeferredItem<T extends Item> {
}
