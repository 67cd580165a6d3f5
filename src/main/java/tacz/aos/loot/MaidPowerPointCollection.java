/*
 * Moves power_point entities from the touhou_little_maid namespace that spawn during a victim's
 * death tick onto the player who collects them. duringDeathTick opens a thread-local scope around
 * the tick. While it is open, the lowest-priority join-level listener records each matching entity
 * in the scope. After the tick, every recorded point still in the player's level is placed at the
 * player and its motion is stopped. The previous scope is then restored, so nested calls on the
 * same thread each keep their own list.
 */
package tacz.aos.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

@EventBusSubscriber(modid = "tacz_aos")
public final class MaidPowerPointCollection {
    private record Scope(ServerPlayer player, List<Entity> points) {}
    /**
     * The scope is per thread, so only entities spawned on the thread running the death tick are
     * collected. A null value means nothing is being collected.
     */
    private static final ThreadLocal<Scope> ACTIVE = new ThreadLocal<>();

    private MaidPowerPointCollection() {
    }

    public static void duringDeathTick(LivingEntity victim, Runnable deathTick) {
        Scope previous = ACTIVE.get();
        ServerPlayer player = victim instanceof PowerPointLootOwner owner ? owner.tacz_aos$powerPointCollector() : null;
        // A scope is made only if the collector is alive, not removed and in the victim's level.
        // Otherwise ACTIVE is cleared, so an outer scope does not take this victim's points.
        Scope scope = player != null && player.isAlive()
                && !player.isRemoved()
                && player.level() == victim.level()
                ? new Scope(player, new ArrayList<>()) : null;
        if (scope == null) {
            ACTIVE.remove();
        } else {
            ACTIVE.set(scope);
        }
        try {
            deathTick.run();
            if (scope != null) {
                // Pull power points spawned during the death tick to the collecting player
                for (Entity point : scope.points()) {
                    // A point that was removed or ended up in another level during the tick is
                    // left where it is.
                    if (!point.isRemoved() && point.isAddedToLevel() && point.level() == player.level()) {
                        point.setPos(player.position());
                        point.setDeltaMovement(Vec3.ZERO);
                    }
                }
            }
        } finally {
            // Restoring the outer scope here, even when deathTick throws, stops this scope from
            // staying active for later spawns on the thread.
            if (previous == null) {
                ACTIVE.remove();
            } else {
                ACTIVE.set(previous);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void spawn(EntityJoinLevelEvent event) {
        Scope scope = ACTIVE.get();
        // Entities loaded from disk and spawns in a level other than the player's are skipped, so
        // only fresh drops near the collector count.
        if (scope == null || event.loadedFromDisk() || event.getLevel() != scope.player().level()) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
        if (id != null
                && id.getNamespace().equals("touhou_little_maid")
                && id.getPath().equals("power_point")) {
            scope.points().add(event.getEntity());
        }
    }
}
