// Stand-in for the guns mod: com.tacz.guns.init.ModCreativeTabs, members the mod calls only.
package com.tacz.guns.init;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;

public class ModCreativeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> TABS =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "creative_mode_tab"));
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> OTHER_TAB =
            DeferredHolder.create(TABS, ResourceLocation.fromNamespaceAndPath("tacz", "other"));
}
