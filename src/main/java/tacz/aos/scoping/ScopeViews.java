/*
 * Stores each player's most recent client-reported scope view and serves its half-angle to the
 * subscription cone in place of a zoom-based estimate. receive accepts at most one report per
 * player every 4 ticks and only while the player is eligible and in the reported dimension;
 * halfAngle uses a report for up to 100 ticks. Its own tick counter advances on
 * ServerTickEvent.Pre and also drives pruning. Logout, dimension change and server stop drop the
 * stored state.
 */
package tacz.aos.scoping;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import tacz.aos.compat.tacz.TaczBridge;
import tacz.aos.config.ServerConfig;
import tacz.aos.network.ScopeViewPayload;

public final class ScopeViews {
    public static final ScopeViews INSTANCE = new ScopeViews();
    private record View(ScopeViewPayload payload, long received) {}
    private final Map<UUID, View> views = new HashMap<>();
    private final Map<UUID, Long> attempts = new HashMap<>();
    private long tick;

    private ScopeViews() {
    }

    public void receive(ServerPlayer player, ScopeViewPayload payload) {
        var id = player.getUUID();
        var lastAttempt = attempts.get(id);
        // Checked before validation, so a rejected report still starts the 4-tick cooldown set
        // just below.
        if (lastAttempt != null && tick - lastAttempt < 4) {
            return;
        }
        attempts.put(id, tick);
        var decision = TaczBridge.evaluate(player);
        if (!ServerConfig.current().scopeRendering().enabled()
                || !decision.eligible()
                || !payload.dimension().equals(player.level().dimension().location())) {
            return;
        }
        views.put(player.getUUID(), new View(payload, tick));
    }

    /** Uses the recent client-reported half-angle in the same dimension, clamped; otherwise derives it from the zoom. */
    public double halfAngle(ServerPlayer player, double zoom) {
        var view = views.get(player.getUUID());
        if (view == null || tick - view.received > 100
                || !view.payload.dimension().equals(player.level().dimension().location())) {
            return ScopeCone.halfAngle(zoom);
        }
        // The lower bound is 0.1 degrees, or the maximum if that is smaller, which keeps minimum
        // at or below maximum as Math.clamp requires.
        var minimum = Math.min(Math.toRadians(0.1), ScopeCone.maximumHalfAngle(1));
        var maximum = ScopeCone.maximumHalfAngle(1);
        return Math.clamp(view.payload.halfAngle(), minimum, maximum);
    }

    @SubscribeEvent
    public void tick(ServerTickEvent.Pre event) {
        tick++;
        // Expires views and cooldowns after 100 ticks, the same age at which halfAngle stops using
        // a view.
        views.values().removeIf(view -> tick - view.received > 100);
        attempts.values().removeIf(when -> tick - when > 100);
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        clear(event.getEntity().getUUID());
    }

    private void clear(UUID player) {
        views.remove(player);
        attempts.remove(player);
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        views.clear();
        attempts.clear();
        tick = 0;
    }
}
