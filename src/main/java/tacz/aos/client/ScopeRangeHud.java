/*
 * Draws a range readout, with optional crosswind and humidity rows, inside a scope lens on the
 * GUI. Range payloads from ScopeNetworking are stored with the level and game time they arrived
 * in, and the displayed methods reject them once older than ten ticks, from another level, or when
 * the player is ineligible. Lens bounds measured by LensVertices and the mask circle from capture
 * decide where the text goes and how large it is. draw only renders while the lens was seen in the
 * last 250 ms, and logout or ineligible ticks clear the state.
 */
package tacz.aos.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import tacz.aos.config.ServerConfig;
import tacz.aos.network.RangePayload;
import tacz.aos.network.ScopeNetworking;
import tacz.aos.wind.WindVector;

@EventBusSubscriber(modid = "tacz_aos", value = Dist.CLIENT)
public final class ScopeRangeHud {
    private static RangePayload sample;
    private static Object sampleLevel;
    private static long received;
    private static long lensTime;
    private static double cx, cy, radius;
    private static double maskX, maskY, maskRadius;
    private static long maskTime;
    private static int draws;

    private static int windDraws;

    private static int humidityDraws;
    /**
     * Integer.MIN_VALUE matches no rounded value nor -1, so the first draw formats a string and
     * later draws reformat only when the rounded value changes.
     */
    private static int shownTenths = Integer.MIN_VALUE;
    private static String shownNumber = "---";

    private static String shownWind = "0.0";
    private static int shownWindTenths = Integer.MIN_VALUE;

    private static int shownHumidityTenths = Integer.MIN_VALUE;
    private static String shownHumidity = "---";

    /**
     * Bit i of a DIGITS entry selects rectangle BARS[i], given as left, top, right, bottom in
     * glyph units inside a cell 8 wide and 13 tall.
     */
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[][] BARS = {
            {1, 0, 6, 1}, {6, 1, 7, 6}, {6, 7, 7, 12}, {1, 12, 6, 13},
            {0, 7, 1, 12}, {0, 1, 1, 6}, {1, 6, 6, 7}
    };

    private ScopeRangeHud() {}

    public static void setup(FMLClientSetupEvent event) {
        // Payloads are dropped with no level or player, an ineligible player, or a dimension
        // differing from the current one; the level object is kept so a new level invalidates the
        // sample by identity.
        event.enqueueWork(() -> ScopeNetworking.setRangeReceiver(value -> {
            Minecraft mc = Minecraft.getInstance();
            
            if (mc.level == null || mc.player == null || !TaczClientBridge.evaluateForDisplay(mc.player).eligible()
                    || !mc.level.dimension().location().equals(value.dimension())) {
                return;
            }
            
            sample = value;
            sampleLevel = mc.level;
            received = mc.level.getGameTime();
        }));
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        sample = null;
        sampleLevel = null;
        lensTime = 0L;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Zeroing the timestamps hides the readout at once instead of waiting for the 250 ms
        // window to pass.
        if (player == null || !TaczClientBridge.evaluateForDisplay(player).eligible()) {
            sample = null;
            sampleLevel = null;
            lensTime = 0L;
            maskTime = 0L;
        }
    }

    public static int draws() {
        return draws;
    }

    public static int windDraws() {
        return windDraws;
    }

    public static int humidityDraws() {
        return humidityDraws;
    }

    public static float displayedDistance() {
        Minecraft mc = Minecraft.getInstance();
        
        // A distance needs a sample at most 10 ticks old and not from the future, an eye moved at
        // most one block (squared distance 1.0), and a view whose dot product with the sampled
        // direction is at least 0.99999, about 0.26 degrees; otherwise -1.
        if (sample == null || mc.level == null || mc.player == null || sampleLevel != mc.level
                || !TaczClientBridge.evaluateForDisplay(mc.player).eligible()
                || mc.level.getGameTime() - received > 10L || mc.level.getGameTime() < received
                || mc.player.getEyePosition().distanceToSqr(sample.eye()) > 1.0D
                || mc.player.getViewVector(1.0F).normalize().dot(sample.direction()) < 0.99999D) {
            return -1.0F;
        }
        
        return sample.distance();
    }

    public static double displayedCrosswind() {
        Minecraft mc = Minecraft.getInstance();
        
        // Crosswind skips the eye and aim checks and instead projects the sampled wind onto the
        // current horizontal view, giving a signed value; NaN means no value.
        if (sample == null || !sample.windEnabled() || !ServerConfig.wind().enabled() || mc.level == null || mc.player == null
                || sampleLevel != mc.level || !TaczClientBridge.evaluateForDisplay(mc.player).eligible()
                || mc.level.getGameTime() - received > 10L || mc.level.getGameTime() < received) {
            return Double.NaN;
        }
        
        Vec3 view = mc.player.getViewVector(1.0F);
        return new WindVector(sample.windX(), sample.windZ()).signedCrosswind(view.x, view.z);
    }

    public static double displayedHumidity() {
        Minecraft mc = Minecraft.getInstance();
        
        if (sample == null || !sample.humidityEnabled() || !ServerConfig.humidity().enabled() || mc.level == null || mc.player == null
                || sampleLevel != mc.level || !TaczClientBridge.evaluateForDisplay(mc.player).eligible()
                || mc.level.getGameTime() - received > 10L || mc.level.getGameTime() < received) {
            return Double.NaN;
        }
        
        return sample.humidity();
    }

    /**
     * Projects the scope mask circle to GUI coordinates and records its center and radius.
     */
    public static void capture(PoseStack.Pose pose, float x, float y, float z, float radiusInPlane) {
        Minecraft mc = Minecraft.getInstance();
        
        if (mc.player == null || !mc.options.getCameraType().isFirstPerson()
                || !TaczClientBridge.usesOpticalView(mc.player)) {
            return;
        }
        
        // The same projection and model-view product LensVertices uses, extended by the caller's
        // pose so the circle's local coordinates reach clip space.
        Matrix4f matrix = new Matrix4f(RenderSystem.getProjectionMatrix()).mul(RenderSystem.getModelViewMatrix()).mul(pose.pose());
        Vector4f center = matrix.transform(new Vector4f(x, y, z, 1));
        Vector4f right = matrix.transform(new Vector4f(x + radiusInPlane, y, z, 1));
        Vector4f top = matrix.transform(new Vector4f(x, y + radiusInPlane, z, 1));
        
        // A w of zero or less puts a point at or behind the camera, where the perspective divide
        // is meaningless.
        if (center.w <= 0 || right.w <= 0 || top.w <= 0) return;
        
        double w = mc.getWindow().getGuiScaledWidth();
        double h = mc.getWindow().getGuiScaledHeight();
        double px = center.x / center.w;
        double py = center.y / center.w;
        // NDC x from -1 to 1 maps to 0 to the GUI width, and y is flipped since GUI y grows
        // downward; NDC (0, 0) lands at the screen center.
        maskX = (px + 1) * w / 2;
        maskY = (1 - py) * h / 2;
        // The smaller projected radius is kept so a circle seen at an angle still fits.
        maskRadius = Math.min(Math.abs(right.x / right.w - px) * w / 2, Math.abs(top.y / top.w - py) * h / 2);
        maskTime = System.nanoTime();
    }

    /**
     * Forwards lens vertices to the delegate while tracking their projected GUI-space bounds.
     */
    public static final class LensVertices implements VertexConsumer {
        private final VertexConsumer delegate;
        /**
         * Captured at construction, so the RenderSystem matrices at that moment apply to every
         * vertex.
         */
        private final Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix()).mul(RenderSystem.getModelViewMatrix());
        private double minX = Double.POSITIVE_INFINITY;
        private double minY = minX;
        private double maxX = -minX;
        private double maxY = -minX;
        private int vertices;

        public LensVertices(VertexConsumer delegate) {
            this.delegate = delegate;
        }

        public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z);
            
            // Only the first 2048 vertices are projected; counting continues, so a longer mesh
            // makes finish store nothing.
            if (++vertices <= 2048) {
                Vector4f p = projection.transform(new Vector4f(x, y, z, 1));
                
                if (p.w > 0) {
                    Window window = Minecraft.getInstance().getWindow();
                    double sx = (p.x / p.w + 1) * window.getGuiScaledWidth() / 2;
                    double sy = (1 - p.y / p.w) * window.getGuiScaledHeight() / 2;
                    minX = Math.min(minX, sx);
                    maxX = Math.max(maxX, sx);
                    minY = Math.min(minY, sy);
                    maxY = Math.max(maxY, sy);
                }
            }
            
            return this;
        }

        public VertexConsumer setColor(int r, int g, int b, int a) {
            delegate.setColor(r, g, b, a);
            return this;
        }

        public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }

        public VertexConsumer setUv1(int u, int v) {
            delegate.setUv1(u, v);
            return this;
        }

        public VertexConsumer setUv2(int u, int v) {
            delegate.setUv2(u, v);
            return this;
        }

        public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z);
            return this;
        }

        public void finish() {
            // If no vertex was in front of the camera, the infinite bounds sum to NaN and nothing
            // is stored.
            if (vertices >= 3 && vertices <= 2048 && Double.isFinite(minX + minY + maxX + maxY)) {
                cx = (minX + maxX) / 2;
                cy = (minY + maxY) / 2;
                // Half the shorter side of the bounding box, so the text area fits the lens both
                // ways.
                radius = Math.min(maxX - minX, maxY - minY) / 2;
                lensTime = System.nanoTime();
            }
        }
    }

    @SubscribeEvent
    public static void draw(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui || mc.screen != null
                || !mc.options.getCameraType().isFirstPerson() || mc.getCameraEntity() != mc.player
                || !TaczClientBridge.usesOpticalView(mc.player) || System.nanoTime() - lensTime > 250_000_000L) {
            return;
        }
        
        float range = displayedDistance();
        // The distance is rounded to tenths before comparing with the cached value: 12.34 becomes
        // 123 and shows as 12.3, while -1 shows dashes.
        int tenths = range < 0 ? -1 : Math.round(range * 10);
        
        if (tenths != shownTenths) {
            shownTenths = tenths;
            shownNumber = tenths < 0 ? "---" : String.format(Locale.ROOT, "%.1f", tenths / 10.0D);
        }
        
        String number = shownNumber;
        double r = radius;
        // While the mask is under 250 ms old, r shrinks to the mask radius minus the distance
        // between mask and lens centers; mask 100, centers 10 apart and lens 120 give r = 90.
        if (System.nanoTime() - maskTime < 250_000_000L) {
            r = Math.min(r, maskRadius - Math.hypot(maskX - cx, maskY - cy));
        }
        // A NaN or a lens under 16 GUI units skips drawing; radius starts at 0, so nothing shows
        // before a lens is measured.
        if (!Double.isFinite(r) || r < 16.0D) return;

        boolean showWind = sample != null && sample.windEnabled() && ServerConfig.wind().enabled();
        boolean showHumidity = sample != null && sample.humidityEnabled() && ServerConfig.humidity().enabled();
        double crosswind = displayedCrosswind();
        // The wind is shown as a magnitude; its sign only picks the arrow's direction.
        int windTenths = Double.isFinite(crosswind) ? (int) Math.round(Math.abs(crosswind) * 10) : -1;
        
        if (windTenths != shownWindTenths) {
            shownWindTenths = windTenths;
            shownWind = windTenths < 0 ? "---" : String.format(Locale.ROOT, "%.1f", windTenths / 10.0D);
        }

        double rh = displayedHumidity();
        int humidityTenths = Double.isFinite(rh) ? (int) Math.round(rh * 10) : -1;
        
        if (humidityTenths != shownHumidityTenths) {
            shownHumidityTenths = humidityTenths;
            shownHumidity = humidityTenths < 0 ? "---" : String.format(Locale.ROOT, "%.1f", humidityTenths / 10.0D);
        }

        // Glyphs are 13 units tall, so dividing this by 13 caps them between 4.5 and 6.5 GUI
        // units; r = 100 gives 4.8.
        double height = Math.clamp(r * .048D, 4.5D, 6.5D);
        // The widest row in glyph units: 8 per character, a 4-unit gap, the label width, and 18
        // more for the wind arrow.
        double units = number.length() * 8 + 4 + mc.font.width("blocks");
        if (showWind) units = Math.max(units, shownWind.length() * 8 + 4 + mc.font.width("block/s") + 18);
        if (showHumidity) units = Math.max(units, shownHumidity.length() * 8 + 4 + mc.font.width("% RH"));
        int rows = 1 + (showWind ? 1 : 0) + (showHumidity ? 1 : 0);
        
        // Scale is the smallest of the height cap, the widest row fitting 0.9 r, and every row, 13
        // tall and 18 apart, fitting 0.32 r.
        float scale = (float) Math.min(Math.min(height / 13, r * .9D / units), r * .32D / (13 + 18 * (rows - 1)));
        GuiGraphics gui = event.getGuiGraphics();
        gui.pose().pushPose();
        // Anchors the text left of and below the lens center.
        gui.pose().translate(cx - r * .52D, cy + r * .43D, 0);
        gui.pose().scale(scale, scale, 1);
        
        for (int i = 0; i < number.length(); i++) digit(gui, number.charAt(i), i * 8, 0xFF72FF86);
        gui.drawString(mc.font, "blocks", number.length() * 8 + 4, 3, 0xFF72FF86, true);
        
        if (showWind) {
            windDraws++;
            // Each extra row moves down 18 glyph units under the same scale.
            gui.pose().translate(0, 18, 0);
            
            for (int i = 0; i < shownWind.length(); i++) {
                digit(gui, shownWind.charAt(i), i * 8, 0xFF72FF86);
            }
            int unitX = shownWind.length() * 8 + 4;
            gui.drawString(mc.font, "block/s", unitX, 3, 0xFF72FF86, true);
            
            if (windTenths >= 0) {
                // The arrow sits 5 units after the label and takes the sign of the crosswind
                // unless it rounds to zero.
                arrow(gui, unitX + mc.font.width("block/s") + 5, windTenths == 0 ? 0 : crosswind > 0 ? 1 : -1);
            }
        }
        
        if (showHumidity) {
            humidityDraws++;
            gui.pose().translate(0, 18, 0);
            
            for (int i = 0; i < shownHumidity.length(); i++) {
                digit(gui, shownHumidity.charAt(i), i * 8, 0xFF72FF86);
            }
            gui.drawString(mc.font, "% RH", shownHumidity.length() * 8 + 4, 3, 0xFF72FF86, true);
        }
        
        gui.pose().popPose();
        // Counts completed readouts; draws, windDraws and humidityDraws return these totals.
        draws++;
    }

    /**
     * Draws a crosswind direction arrow; a direction of zero draws only the shaft.
     */
    private static void arrow(GuiGraphics gui, int x, int direction) {
        int color = 0xFF72FF86;
        // The shaft spans ten pixels on row 6; each head diagonal steps four pixels back from the
        // tip, one row further from the shaft each step.
        gui.fill(x, 6, x + 10, 7, color);
        
        if (direction == 0) return;
        
        int tip = direction > 0 ? x + 9 : x;
        
        for (int i = 1; i <= 4; i++) {
            int px = tip - direction * i;
            gui.fill(px, 6 - i, px + 1, 7 - i, color);
            gui.fill(px, 6 + i, px + 1, 7 + i, color);
        }
    }

    private static void digit(GuiGraphics gui, char c, int x, int color) {
        if (c == '.') {
            // A decimal point is a 2-by-2 block near the bottom of the cell.
            gui.fill(x + 2, 10, x + 4, 12, color);
            return;
        }
        
        // Characters other than digits and the point use the fixed 0x40 pattern.
        int bits = c >= '0' && c <= '9' ? DIGITS[c - '0'] : 0x40;
        
        for (int i = 0; i < 7; i++) {
            if ((bits & 1 << i) != 0) {
                int[] b = BARS[i];
                // Each bar is first drawn shifted one unit right and down in a second color, then
                // in place, giving a drop shadow.
                gui.fill(x + b[0] + 1, b[1] + 1, x + b[2] + 1, b[3] + 1, 0x99001808);
                gui.fill(x + b[0], b[1], x + b[2], b[3], color);
            }
        }
    }
}
