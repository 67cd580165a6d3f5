/*
 * Checks the scope's rangefinder readout, which is drawn into the GUI after the guns mod renders
 * the scope. It also checks when each row shows the "---" of a missing reading. frame renders the
 * scope's mask and lens and then posts the GUI event; rows groups what was drawn by vertical
 * translation, and dashes tells whether a row's lit segments show only the middle bar. The test
 * aims fully and sends one range sample. It then checks the three labelled rows stay inside the
 * lens circle, that turning away blanks only the distance, and that an aged sample blanks every
 * row.
 */
package tacz.aos.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Drawn;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import tacz.aos.network.RangePayload;

class RangeHudTest {
    /**
     * The colour of lit segments; draws in other colours are left out when a row is tested for
     * dashes.
     */
    private static final int GREEN = 0xFF72FF86;
    /**
     * A plain quad render type for the scope's draws.
     */
    private static final RenderType LENS = RenderType.create("lens", DefaultVertexFormat.POSITION_TEX_COLOR,
            VertexFormat.Mode.QUADS, 256, false, false, RenderType.CompositeState.builder().createCompositeState(false));

    /** One frame: the guns mod draws the scope (mask, then lens) and the GUI is drawn after it. */
    private static GuiGraphics frame(BedrockAttachmentModel scope, List<BedrockPart> lens) {
        scope.renderOcularAndDivision(new PoseStack(), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, LENS, 0, 0, false);
        scope.renderTempPart(new PoseStack(), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, LENS, 0, 0, lens);
        return NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphics())).getGuiGraphics();
    }

    /** The readout rows top to bottom (by the row's translation), each with what was drawn in it. */
    private static List<List<Drawn>> rows(GuiGraphics gui) {
        Map<Float, List<Drawn>> rows = new TreeMap<>();
        // m31 is the pose's y translation, and the TreeMap orders rows by it, top to bottom.
        for (Drawn d : gui.drawn) rows.computeIfAbsent(d.pose().m31(), y -> new ArrayList<>()).add(d);
        return List.copyOf(rows.values());
    }

    /** Only the middle segment lit in every cell: the "---" of a missing reading. */
    private static boolean dashes(List<Drawn> row) {
        // Text and unlit segments are skipped; a row counts as dashes only if every lit segment
        // spans y 6 to 7, the middle bar of its cell.
        return row.stream().filter(d -> d.text() == null && d.color() == GREEN).allMatch(d -> d.y0() == 6 && d.y1() == 7);
    }

    @Test
    void j38RangeHudDrawsReadoutsInsideTheLensWhileTheSampleIsFresh() {
        LocalPlayer player = ClientScene.enter(true);
        var aim = (IClientPlayerGunOperator.State) IClientPlayerGunOperator.fromLocalPlayer(player);
        aim.aim = true;
        // Setting both the current and the previous aiming progress to 1 keeps the interpolated
        // progress at 1 for any partial tick.
        aim.aimingProgress = aim.oldAimingProgress = 1F;
        Minecraft mc = Minecraft.getInstance();
        mc.gameRenderer.renderLevel(mc.getTimer());
        // The sample arrives at game time 200; at 211 further down, the same sample is 11 ticks
        // old.
        mc.level.setGameTime(200);
        ClientScene.send(new RangePayload(mc.level.dimension().location(),
                player.getEyePosition(), player.getViewVector(1F), 123.4F, true, 2F, 0F, true, 65F));
        // The lens: an 8-pixel face one block ahead of the eye, on the scope's one ocular path.
        BedrockPart node = new BedrockPart();
        // At 16 pixels to a block, z -16 puts the face one block ahead, and a width of 8 makes its
        // half-size 0.25 block.
        node.z = -16;
        node.width = node.height = 8;
        List<BedrockPart> lens = List.of(node);
        var scope = new BedrockAttachmentModel(true, 0.01F, List.of(lens), List.of(true));
        // Its half-size 0.25 at distance 1, in GUI pixels (fov 70, 240 GUI pixels high).
        double radius = 0.25 / Math.tan(Math.toRadians(35)) * 120;

        // tan 35° ≈ 0.700, so the lens radius is about 0.25 / 0.700 × 120 ≈ 42.8 GUI pixels.
        List<List<Drawn>> fresh = rows(frame(scope, lens));
        assertEquals(List.of("blocks", "block/s", "% RH"), fresh.stream()
                .map(row -> row.stream().filter(d -> d.text() != null).findFirst().orElseThrow().text()).toList());
        assertTrue(fresh.stream().noneMatch(RangeHudTest::dashes));
        // Both corners of every draw, mapped through its pose, must lie within that radius of the
        // GUI centre (213.5, 120) on a 427-pixel-wide GUI.
        for (List<Drawn> row : fresh) for (Drawn d : row) for (int[] corner : new int[][] {{d.x0(), d.y0()}, {d.x1(), d.y1()}}) {
            Vector3f p = d.pose().transformPosition(corner[0], corner[1], 0, new Vector3f());
            assertTrue(Math.hypot(p.x - 427 / 2.0, p.y - 120) < radius, "drawn outside the lens: " + d);
        }

        // A 10° yaw turn no longer matches the direction of the sample: the distance row shows
        // dashes, while the speed and humidity rows keep their values.
        player.setYRot(10);
        List<List<Drawn>> moved = rows(frame(scope, lens));
        assertTrue(dashes(moved.get(0)));
        assertTrue(!dashes(moved.get(1)) && !dashes(moved.get(2)));

        player.setYRot(0);
        mc.level.setGameTime(211);
        // With the view restored but the sample 11 ticks old, every row falls back to dashes.
        assertTrue(rows(frame(scope, lens)).stream().allMatch(RangeHudTest::dashes));
    }
}
