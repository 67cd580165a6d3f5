// Stand-in for the guns mod: com.tacz.guns.api.item.IGun, members the mod calls only.
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    static IGun getIGunOrNull(ItemStack stack) {
        return stack != null && stack.getItem() instanceof IGun gun ? gun : null;
    }

    ResourceLocation getGunId(ItemStack stack);

    /** The installed attachment's id, or the empty attachment id when none is installed. */
    ResourceLocation getAttachmentId(ItemStack stack, AttachmentType type);

    /** The installed attachment's item tag, or null when none is installed. */
    CompoundTag getAttachmentTag(ItemStack stack, AttachmentType type);
}
