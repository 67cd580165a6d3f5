// Stand-in for the guns mod: com.tacz.guns.init.ModDamageTypes, members the mod calls only.
package com.tacz.guns.init;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

public class ModDamageTypes {
    private static final ResourceKey<Registry<DamageType>> DAMAGE_TYPES =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "damage_type"));
    public static final TagKey<DamageType> BULLETS_TAG =
            TagKey.create(DAMAGE_TYPES, ResourceLocation.fromNamespaceAndPath("tacz", "bullets"));
    /**
     * Here the tag is fixed inside the damage type; in Minecraft, damage type tags come from data
     * pack tag files.
     */
    public static final DamageType BULLET = new DamageType("tacz.bullet", Set.of(BULLETS_TAG));
}
