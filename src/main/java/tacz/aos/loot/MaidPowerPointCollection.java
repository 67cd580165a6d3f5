package tacz.aos.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "tacz_aos")
public final class MaidPowerPointCollection {
    private record Scope(ServerPlayer player, List<Entity> points) {}
    /**
     * Held per thread, so spawns on one thread are never credited to a death tick running on
     * another.
     */
    private static final ThreadLocal<Scope> ACTIVE = new ThreadLocal<>();

    private MaidPowerPointCollection() {
    }

    /**
     * Runs the death tick and moves any power points spawned during it to the collecting player.
     * Nested calls restore the outer scope afterwards.
     */
    public static void duringDeathTick(LivingEntity victim, Runnable deathTick) {
        Scope previous = ACTIVE.get();
        ServerPlayer player = victim instanceof PowerPointLootOwner owner ? owner.tacz_aos$powerPointCollector() : null;
        // The collector must be alive, not removed and in the victim's level. Otherwise no scope
        // is set, and an outer one is cleared too.
        Scope scope = player != null && player.m_6084_()
                && !player.m_213877_()
                && player.m_9236_() == victim.m_9236_()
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
                    // Another handler may have removed the point or moved it to another level
                    // since it spawned.
                    if (!point.m_213877_() && point.isAddedToWorld() && point.m_9236_() == player.m_9236_()) {
                        point.m_146884_(player.m_20182_());
                        // Zeroing velocity keeps the point where it was placed.
                        point.m_20256_(Vec3.f_82478_);
                    }
                }
            }
        } finally {
            // Runs even if the death tick throws.
            if (previous == null) {
                ACTIVE.remove();
            } else {
                ACTIVE.set(previous);
            }
        }
    }

    /**
     * Lowest priority, so the point is recorded only if no earlier listener cancelled the join.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void spawn(EntityJoinLevelEvent event) {
        Scope scope = ACTIVE.get();
        // Entities loaded from disk are not new drops.
        if (scope == null || event.loadedFromDisk() || event.getLevel() != scope.player().m_9236_()) {
            return;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
        if (id != null
                && id.m_135827_().equals("touhou_little_maid")
                && id.m_135815_().equals("power_point")) {
            scope.points().add(event.getEntity());
        }
    }
}
