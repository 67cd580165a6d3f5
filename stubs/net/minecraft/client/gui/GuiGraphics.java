// Stand-in for Minecraft: net.minecraft.client.gui.GuiGraphics, records what is drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class GuiGraphics {
    /** text is null for a fill; pose is the transform at the time of the call. */
    public record Drawn(String text, int x0, int y0, int x1, int y1, int color, Matrix4f pose) {}

    private final PoseStack pose = new PoseStack();
    public final List<Drawn> drawn = new ArrayList<>();

    public PoseStack pose() { return pose; }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        int end = x + font.width(text);
        drawn.add(new Drawn(text, x, y, end, y + 9, color, new Matrix4f(pose.last().pose())));
        return end;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        drawn.add(new Drawn(null, x0, y0, x1, y1, color, new Matrix4f(pose.last().pose())));
    }
}
