/*
 * Keeps one LocalBallistics per server level, keyed by identity and created on the first admission
 * attempt that reaches it. Each is ticked after its level ticks and dropped on level unload or
 * server stop. The result of the last admission attempt per level is also remembered, so status
 * queries can report it along with the scheduler's counters.
 */
package tacz.aos.ballistics;

import com.tacz.guns.entity.EntityKineticBullet;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import tacz.aos.compat.tacz.TaczBridge;
import tacz.aos.config.ServerConfig;

public final class ScopedBallistics {
    public static final ScopedBallistics INSTANCE = new ScopedBallistics();
    private final Map<ServerLevel, LocalBallistics> levels = new IdentityHashMap<>();
    private final Map<ServerLevel, LocalBallistics.Admission> lastAdmission = new IdentityHashMap<>();

    private ScopedBallistics() { }

    public LocalBallistics.Admission admit(EntityKineticBullet bullet, TaczBridge.ShotContext context) {
        ServerConfig.Settings settings = ServerConfig.current();
        // Non-server levels return UNSUPPORTED without being recorded.
        if (!(bullet.level() instanceof ServerLevel level)) return LocalBallistics.Admission.UNSUPPORTED;
        // The config must be available, and both the policy and ballistics switches must be on;
        // otherwise DISABLED is recorded without creating a scheduler.
        if (!settings.available() || !settings.policy().enabled() || !settings.ballistics().enabled()) {
            lastAdmission.put(level, LocalBallistics.Admission.DISABLED); return LocalBallistics.Admission.DISABLED;
        }
        // Schedulers are created only here, so a level without admitted shots has none.
        LocalBallistics.Admission result = levels.computeIfAbsent(level, LocalBallistics::new).admit(bullet, context, settings.ballistics());
        lastAdmission.put(level, result); return result;
    }

    @SubscribeEvent
    public void tick(LevelTickEvent.Post event) {
        // Flights do not move while the level's tick rate manager does not report normal running.
        if (event.getLevel() instanceof ServerLevel level && level.tickRateManager().runsNormally()) { LocalBallistics scheduler = levels.get(level); if (scheduler != null) scheduler.tick(); }
    }

    @SubscribeEvent
    public void unload(LevelEvent.Unload event) {
        // Clearing discards the level's in-flight bullets and releases their leases.
        LocalBallistics scheduler = levels.remove(event.getLevel()); lastAdmission.remove(event.getLevel()); if (scheduler != null) scheduler.clear();
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) { levels.values().forEach(LocalBallistics::clear); levels.clear(); lastAdmission.clear(); }

    /**
     * A level without a scheduler reports an all-zero status with termination "none".
     */
    public LocalBallistics.Status status(ServerLevel level) { LocalBallistics scheduler = levels.get(level); return scheduler == null ? new LocalBallistics.Status(0, 0, 0, 0) : scheduler.status(); }
    public String lastAdmission(ServerLevel level) { LocalBallistics.Admission result = lastAdmission.get(level); return result == null ? "none" : result.name(); }
}
