/*
 * Sends the client's scope zoom multiplier and projection half-angle to the server as a
 * ScopeViewPayload, throttled by the tick counter the caller passes in. Static state holds the
 * level the reports belong to and the last sent tick and values, and a level change or reset()
 * clears it so the next call can report at once.
 */
package tacz.aos.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import tacz.aos.network.ScopeViewPayload;
import tacz.aos.scoping.ScopeCone;

final class ScopeViewReporter {

    private static ClientLevel level;

    /**
     * Starting far in the past makes tick - sent large on the first call, so the gap checks pass;
     * using half of MIN_VALUE keeps that subtraction from overflowing for non-negative ticks.
     */
    private static long sent = Long.MIN_VALUE / 2;

    private static double lastZoom;

    private static double lastAngle;

    private ScopeViewReporter() {
    }

    static void report(RenderLevelStageEvent event, double multiplier, long tick) {
        var minecraft = Minecraft.getInstance();
        if (level != minecraft.level) {
            reset();
            level = minecraft.level;
        }
        // At most one report per 10 ticks; a multiplier beyond float range is dropped because it
        // is sent as a float.
        if (level == null || tick - sent < 10 ||
                multiplier > Float.MAX_VALUE) {
            return;
        }
        var projection = event.getProjectionMatrix();
        var angle = ScopeCone.projectionHalfAngle(
                Math.abs(projection.m00()), Math.abs(projection.m11()));
        if (!Double.isFinite(angle) || angle <= 0) {
            return;
        }
        // Skip resending an unchanged view unless the last report is getting old.
        if (multiplier == lastZoom && Math.abs(angle - lastAngle) < lastAngle * 0.02 && tick - sent < 40) {
            return;
        }
        PacketDistributor.sendToServer(new ScopeViewPayload(level.dimension().location(),
                (float) multiplier, (float) angle));
        sent = tick;
        lastZoom = multiplier;
        lastAngle = angle;
    }

    static void reset() {
        level = null;
        sent = Long.MIN_VALUE / 2;
        lastAngle = 0;
        lastZoom = 0;
    }
}
