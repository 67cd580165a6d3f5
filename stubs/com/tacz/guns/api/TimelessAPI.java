// Stand-in for the guns mod: com.tacz.guns.api.TimelessAPI, members the mod calls only.
package com.tacz.guns.api;

import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Index lookups over plain maps that the loaded gun packs (or a test) fill. */
public class TimelessAPI {
    public static final Map<ResourceLocation, CommonGunIndex> COMMON_GUNS = new HashMap<>();
    public static final Map<ResourceLocation, CommonAttachmentIndex> COMMON_ATTACHMENTS = new HashMap<>();
    public static final Map<ResourceLocation, ClientAttachmentIndex> CLIENT_ATTACHMENTS = new HashMap<>();

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation id) {
        return Optional.ofNullable(COMMON_GUNS.get(id));
    }

    public static Optional<CommonAttachmentIndex> getCommonAttachmentIndex(ResourceLocation id) {
        return Optional.ofNullable(COMMON_ATTACHMENTS.get(id));
    }

    public static Optional<ClientAttachmentIndex> getClientAttachmentIndex(ResourceLocation id) {
        return Optional.ofNullable(CLIENT_ATTACHMENTS.get(id));
    }
}
