/*
 * Watches server-side entity joins for newly fired TACZ kinetic bullets. Each shot that TaczBridge
 * recognizes is announced through a TaczShotObservedEvent and then offered to scoped ballistics,
 * and the native bullet is suppressed when that offer is admitted. With diagnostics on, each
 * player's sniping eligibility is checked every tick and logged only when it differs from the
 * value held in lastDiagnostic.
 */
package tacz.aos.compat.tacz;

import com.tacz.guns.entity.EntityKineticBullet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import tacz.aos.TaczArtOfSniping;
import tacz.aos.ballistics.LocalBallistics;
import tacz.aos.ballistics.ScopedBallistics;
import tacz.aos.config.ServerConfig;
import tacz.aos.eligibility.Eligibility;

/** Consumes server entity-join events and exposes the provider-neutral shot boundary. */
public final class TaczEvents {
    /**
     * Holds the last logged eligibility for each player UUID. A missing entry makes the next tick
     * log unconditionally.
     */
    private final Map<UUID, Eligibility.Decision> lastDiagnostic = new HashMap<>();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onBulletSpawn(EntityJoinLevelEvent event) {
        // Client copies and bullets restored from saved chunks are not new shots, so only fresh
        // server-side spawns go on.
        if (event.getLevel().isClientSide() || event.loadedFromDisk() ||
            !(event.getEntity() instanceof EntityKineticBullet bullet)) {
            return;
        }

        TaczBridge.inspectNewBullet(bullet).ifPresent(context -> {
            NeoForge.EVENT_BUS.post(new TaczShotObservedEvent(bullet, context));
            LocalBallistics.Admission admission = ScopedBallistics.INSTANCE.admit(bullet, context);
            // Only an ACCEPTED admission cancels the join, which keeps the native bullet out of
            // the level. Any other admission lets it spawn as usual.
            if (admission == LocalBallistics.Admission.ACCEPTED) event.setCanceled(true);
            if (ServerConfig.current().diagnostics()) {
                TaczArtOfSniping.LOGGER.info("Eligible TACZ shot: ballistics={}, {}", admission, context);
            }
        });
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Emptying the map while diagnostics are off means that turning them back on logs every
        // player's current state again.
        if (!ServerConfig.current().diagnostics()) { lastDiagnostic.clear(); return; }
        var next = TaczBridge.evaluate(player);
        // put returns the previous decision, or null the first time, so a player's first tick
        // always logs and later ticks log only on a change.
        if (!next.equals(lastDiagnostic.put(player.getUUID(), next))) {
            TaczArtOfSniping.LOGGER.info("Sniping eligibility {}: {}", player.getGameProfile().getName(), next);
        }
    }

    /**
     * Removing the entry forces a fresh log on the player's next tick if they return.
     */
    @SubscribeEvent public void onLogout(PlayerEvent.PlayerLoggedOutEvent e) { lastDiagnostic.remove(e.getEntity().getUUID()); }
    @SubscribeEvent public void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent e) { lastDiagnostic.remove(e.getEntity().getUUID()); }
    @SubscribeEvent public void onRespawn(PlayerEvent.PlayerRespawnEvent e) { lastDiagnostic.remove(e.getEntity().getUUID()); }
    @SubscribeEvent public void onServerStopped(ServerStoppedEvent e) { lastDiagnostic.clear(); }
}
