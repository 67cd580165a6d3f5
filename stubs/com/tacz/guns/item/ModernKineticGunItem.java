// Stand-in for the guns mod: com.tacz.guns.item.ModernKineticGunItem, members the mod calls only.
package com.tacz.guns.item;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Gun state is held per stack (by identity) instead of in the stack's data components. */
public class ModernKineticGunItem extends Item implements IGun {
    private record Attachment(ResourceLocation id, CompoundTag tag) {
    }

    private static final class State {
        ResourceLocation gunId;
        final Map<AttachmentType, Attachment> attachments = new EnumMap<>(AttachmentType.class);
    }

    /**
     * Each copied stack is a new key here, so a copy starts with no gun id or attachments. In the
     * mod, those ids are stored in the stack's own data and carry over to copies.
     */
    private final Map<ItemStack, State> states = Collections.synchronizedMap(new WeakHashMap<>());

    public ModernKineticGunItem() {
        super(new Item.Properties());
    }

    private State state(ItemStack stack) {
        return states.computeIfAbsent(stack, s -> new State());
    }

    public void setGunId(ItemStack stack, ResourceLocation gunId) {
        state(stack).gunId = gunId;
    }

    public void installAttachment(ItemStack stack, AttachmentType type, ResourceLocation id, CompoundTag tag) {
        state(stack).attachments.put(type, new Attachment(id, tag));
    }

    @Override
    public ResourceLocation getGunId(ItemStack stack) {
        State state = states.get(stack);
        return state == null || state.gunId == null ? DefaultAssets.EMPTY_ATTACHMENT_ID : state.gunId;
    }

    @Override
    public ResourceLocation getAttachmentId(ItemStack stack, AttachmentType type) {
        State state = states.get(stack);
        Attachment attachment = state == null ? null : state.attachments.get(type);
        return attachment == null ? DefaultAssets.EMPTY_ATTACHMENT_ID : attachment.id();
    }

    @Override
    public CompoundTag getAttachmentTag(ItemStack stack, AttachmentType type) {
        State state = states.get(stack);
        Attachment attachment = state == null ? null : state.attachments.get(type);
        return attachment == null ? null : attachment.tag();
    }
}
