/*
 * Checks the server's sniping eligibility decision and the diagnostic log of its changes. The
 * evaluate helper puts a stack in the main hand, sets the guns mod's aiming flag and asks
 * TaczBridge for a Decision. A Decision carries a reason, the gun and scope ids, a zoom slot and a
 * magnification. The first test walks items that each fail one check later than the last, so each
 * expected reason is the first check the bridge fails. The second captures standard output while a
 * player becomes eligible and then stops aiming.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.index.CommonAttachmentIndex;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.compat.tacz.TaczBridge;
import tacz.aos.eligibility.Eligibility.Decision;
import tacz.aos.eligibility.Eligibility.Reason;

class EligibilityTest {
    /**
     * A scope id the first test registers as a scope attachment, used for the zoom wrap case.
     */
    private static final ResourceLocation MK5HD = ResourceLocation.fromNamespaceAndPath("tacz", "scope_mk5hd");

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tacz", path);
    }

    /**
     * The hand and the aim flag are set before evaluation because TaczBridge reads both from the
     * player; the stack stays in hand afterwards.
     */
    private static Decision evaluate(ServerPlayer player, ItemStack stack, boolean aiming) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        IGunOperator.fromLivingEntity(player).getDataHolder().isAiming = aiming;
        return TaczBridge.evaluate(player);
    }

    @Test
    void j6ServerDecisionIsTheFirstFailingReasonInTheCodesOrder() {
        ServerPlayer player = Fixture.player(Fixture.server(), "Marksman", 0.5, 64, 0.5);
        Fixture.eligible(player);
        // putIfAbsent keeps any index already placed for this id.
        TimelessAPI.COMMON_ATTACHMENTS.putIfAbsent(MK5HD, new CommonAttachmentIndex(AttachmentType.SCOPE));
        String gun = Fixture.GUN.toString(), scope = Fixture.SCOPE.toString();

        // An empty hand is denied before any gun or scope field is filled.
        assertEquals(Decision.denied(Reason.NOT_A_GUN), evaluate(player, ItemStack.EMPTY, true));
        // In these denied cases the ids are filled, but the slot stays -1 and the magnification 0.
        assertEquals(new Decision(Reason.GUN_NOT_ALLOWED, "tacz:glock_17", scope, -1, 0),
                evaluate(player, Fixture.gun(id("glock_17"), Fixture.SCOPE, 0), true));
        assertEquals(new Decision(Reason.GUN_DATA_UNAVAILABLE, "tacz:springfield1873", scope, -1, 0),
                evaluate(player, Fixture.gun(id("springfield1873"), Fixture.SCOPE, 0), true));
        // A gun without a scope reports an empty scope id.
        assertEquals(new Decision(Reason.NO_SCOPE, gun, "", -1, 0), evaluate(player, Fixture.gun(Fixture.GUN, null, 0), true));
        assertEquals(new Decision(Reason.SCOPE_NOT_ALLOWED, gun, "tacz:scope_acog", -1, 0),
                evaluate(player, Fixture.gun(Fixture.GUN, id("scope_acog"), 0), true));
        assertEquals(new Decision(Reason.SCOPE_DATA_UNAVAILABLE, gun, "tacz:scope_vudu", -1, 0),
                evaluate(player, Fixture.gun(Fixture.GUN, id("scope_vudu"), 0), true));
        // NOT_AIMING comes with slot 0 and magnification 4.25 already filled, so the zoom data is
        // read before the aim flag is checked.
        assertEquals(new Decision(Reason.NOT_AIMING, gun, scope, 0, 4.25), evaluate(player, Fixture.gun(Fixture.GUN, Fixture.SCOPE, 0), false));
        // The mk5hd cycle is 5, 25, 1.25: zoom number 4 wraps to slot 1.
        assertEquals(new Decision(Reason.ELIGIBLE, gun, MK5HD.toString(), 1, 25.0), evaluate(player, Fixture.gun(Fixture.GUN, MK5HD, 4), true));
    }

    @Test
    void j31DiagnosticsLogOneLinePerDecisionChange() {
        // Diagnostics are on for this test only; the finally block restores standard output and an
        // empty config even if a step throws.
        Fixture.config("[diagnostics]\nenabled = true\n");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            MinecraftServer server = Fixture.server();
            ServerPlayer player = Fixture.player(server, "Watcher", 0.5, 64, 0.5);
            // Capture starts after the player exists, so only lines from the ticks below are
            // counted.
            System.setOut(new PrintStream(log, true));
            // Each state is held for three ticks, but only one line per state is expected, showing
            // that a line is written only when the decision changes.
            Fixture.tick(server, 3);
            Fixture.eligible(player);
            Fixture.tick(server, 3);
            IGunOperator.fromLivingEntity(player).getDataHolder().isAiming = false;
            Fixture.tick(server, 3);
        } finally {
            System.setOut(out);
            Fixture.config("");
        }
        // Keeps this player's lines and reduces each to the word after reason=, so a line
        // containing reason=ELIGIBLE becomes ELIGIBLE; the full lines are the failure message.
        List<String> lines = log.toString().lines().filter(line -> line.contains("Sniping eligibility Watcher: ")).toList();
        assertEquals(List.of("NOT_A_GUN", "ELIGIBLE", "NOT_AIMING"),
                lines.stream().map(line -> line.replaceAll(".*reason=(\\w+).*", "$1")).toList(), lines.toString());
    }
}
