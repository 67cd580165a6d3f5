/*
 * Adds the client's attachment index for the held scope to TaczBridge's eligibility decision.
 * evaluateForDisplay resolves the current zoom slot and its zoom value, or marks a layout
 * mismatch. usesOpticalView builds on that result and checks that slot's view mode.
 */
package tacz.aos.client;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import tacz.aos.compat.tacz.TaczBridge;
import tacz.aos.eligibility.Eligibility;

public final class TaczClientBridge {
    private TaczClientBridge() {
    }

    /** Whether the scope's current zoom slot uses the optical view mode. */
    public static boolean usesOpticalView(Player player) {
        Eligibility.Decision decision = evaluateForDisplay(player);
        if (!decision.eligible()) return false;
        ResourceLocation scopeId = ResourceLocation.parse(decision.scopeId());
        ClientAttachmentIndex index = TimelessAPI.getClientAttachmentIndex(scopeId).orElse(null);
        // The bounds checks return false when the views array is missing or shorter than the
        // resolved slot.
        return index != null && index.isScope()
            && index.getViews() != null && decision.slot() < index.getViews().length
            && index.getViews()[decision.slot()] == 2;
    }

    public static Eligibility.Decision evaluateForDisplay(Player player) {
        // Ineligible decisions pass through unchanged; only eligible ones get a slot and zoom
        // value from the client index.
        Eligibility.Decision decision = TaczBridge.evaluate(player);
        if (!decision.eligible()) return decision;
        ResourceLocation scopeId = ResourceLocation.parse(decision.scopeId());
        ClientAttachmentIndex index = TimelessAPI.getClientAttachmentIndex(scopeId).orElse(null);
        // A missing index or empty zoom list means the client cannot place the scope, so the
        // decision keeps its ids but changes its reason.
        if (index == null || index.getZoom() == null || index.getZoom().length == 0)
            return decision.withReason(Eligibility.Reason.CLIENT_LAYOUT_MISMATCH);
        IGun gun = IGun.getIGunOrNull(player.getMainHandItem());
        int current = AttachmentItemDataAccessor.getZoomNumberFromTag(
            gun.getAttachmentTag(player.getMainHandItem(), AttachmentType.SCOPE));
        // floorMod wraps the stored zoom number into range: with 3 zooms, 5 gives slot 2 and -1
        // also gives slot 2.
        int slot = Math.floorMod(current, index.getZoom().length);
        return new Eligibility.Decision(decision.reason(), decision.gunId(), decision.scopeId(),
            slot, index.getZoom()[slot]);
    }
}
