/*
 * Checks that the client's display decision takes the scope slot and zoom from the gun pack's
 * client attachment index, and falls back to a layout mismatch when that index is absent.
 */
package tacz.aos.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.eligibility.Eligibility.Decision;
import tacz.aos.eligibility.Eligibility.Reason;

class EligibilityDisplayTest {
    @Test
    void j6DisplayDecisionTakesSlotAndZoomFromTheClientIndex() {
        LocalPlayer player = ClientScene.enter(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, Fixture.gun(Fixture.GUN, Fixture.SCOPE, 3));
        String gun = Fixture.GUN.toString(), scope = Fixture.SCOPE.toString();
        try {
            // The server rule for this scope has one zoom level; the gun pack's client data has two.
            TimelessAPI.CLIENT_ATTACHMENTS.put(Fixture.SCOPE, new ClientAttachmentIndex(true, new float[] {2F, 6F}, new int[] {2, 2}));
            // Slot 1 of the client's two zoom levels {2, 6} gives a zoom of 6.0, not the single
            // level in the server rule.
            assertEquals(new Decision(Reason.ELIGIBLE, gun, scope, 1, 6.0), TaczClientBridge.evaluateForDisplay(player));

            TimelessAPI.CLIENT_ATTACHMENTS.remove(Fixture.SCOPE);
            // With no client index the decision becomes CLIENT_LAYOUT_MISMATCH, with slot 0 and
            // 4.25.
            assertEquals(new Decision(Reason.CLIENT_LAYOUT_MISMATCH, gun, scope, 0, 4.25), TaczClientBridge.evaluateForDisplay(player));
        } finally {
            // The two-level index is removed even if an assertion fails, so it cannot reach later
            // tests.
            TimelessAPI.CLIENT_ATTACHMENTS.remove(Fixture.SCOPE);
        }
    }
}
