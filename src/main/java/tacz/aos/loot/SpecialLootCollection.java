/*
 * Moves items that certain other mods' loot code spawns during a death onto the killing player who
 * wears the belt. A death wrapper calls begin, runs the death, calls complete and closes the
 * scope. Meanwhile onJoin records each fresh item entity in the victim's level whose spawn call
 * stack passes through a known producer method. Scopes form a per-thread stack through ACTIVE and
 * previous, so each nested death sees its own scope, and recorded items move only if the death
 * completed.
 */
package tacz.aos.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Targeted loot redirection for producers whose generated stacks bypass {@code LivingDropsEvent}.
 */
@EventBusSubscriber(modid = "tacz_aos")
public final class SpecialLootCollection {
    /**
     * Innermost open scope for the current thread; null when no death is being handled on it.
     */
    private static final ThreadLocal<DeathScope> ACTIVE = new ThreadLocal<>();
    private static final StackWalker WALKER = StackWalker.getInstance();

    private SpecialLootCollection() {
    }

    /** Holder class so the mod checks run lazily on first use. */
    private static final class Installed {
        /**
         * Computed once; when none of these mods is loaded, begin never opens a scope.
         */
        static final boolean ANY = ModList.get().isLoaded("lightmanscurrency")
                || ModList.get().isLoaded("collectorsalbum")
                || ModList.get().isLoaded("champions");
    }

    /**
     * Returns null and opens nothing on the client, when none of the three mods is loaded, or when
     * there is neither a collector nor an outer scope. Inside an outer scope, a scope with a null
     * collector is still pushed so that items from this inner death are not credited to the outer
     * collector.
     */
    @Nullable
    public static DeathScope begin(LivingEntity victim, DamageSource source) {
        if (victim.level().isClientSide() || !Installed.ANY) {
            return null;
        }
        DeathScope previous = ACTIVE.get();
        ServerPlayer collector = BeltLootCollection.collector(victim, source);
        if (collector == null && previous == null) {
            return null;
        }
        DeathScope scope = new DeathScope(victim, collector, previous);
        ACTIVE.set(scope);
        return scope;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onJoin(EntityJoinLevelEvent event) {
        DeathScope scope = ACTIVE.get();
        // Ignores items loaded from disk, items in another level, entities that are not items, and
        // scopes whose collector is null.
        if (scope == null || scope.collector == null || event.loadedFromDisk()
                || event.getLevel() != scope.victim.level()
                || !(event.getEntity() instanceof ItemEntity item)) {
            return;
        }
        // The stack is walked only after the cheap checks above pass, and one matching frame
        // anywhere is enough.
        if (WALKER.walk(frames -> frames.anyMatch(SpecialLootCollection::isKnownProducer))) {
            scope.drops.add(item);
        }
    }

    /**
     * Matches exact class and method names, except in the collectorsAlbum case, which accepts any
     * LivingEntity method whose name ends with that suffix.
     */
    private static boolean isKnownProducer(StackWalker.StackFrame frame) {
        String owner = frame.getClassName();
        String method = frame.getMethodName();
        return owner.equals("io.github.lightman314.lightmanscurrency.common.loot.LootManager") && method.equals("DropEntityLoot")
                || owner.equals("io.github.lightman314.lightmanscurrency.common.EventHandler") && method.equals("playerDrops")
                || owner.equals("top.theillusivec4.champions.common.champion.ChampionLootHandler") && method.equals("spawnDrop")
                || owner.equals("net.minecraft.world.entity.LivingEntity") && method.endsWith("collectorsAlbum$die");
    }

    /**
     * State for one death; created only by begin and closed by the try-with-resources in the death
     * wrapper.
     */
    public static final class DeathScope implements AutoCloseable {
        private final LivingEntity victim;
        @Nullable
        private final ServerPlayer collector;
        @Nullable
        private final DeathScope previous;
        private final List<ItemEntity> drops = new ArrayList<>();
        /**
         * Stays false unless complete(true) runs, so a death that threw or left the victim alive
         * moves nothing.
         */
        private boolean completed;

        private DeathScope(LivingEntity victim, @Nullable ServerPlayer collector, @Nullable DeathScope previous) {
            this.victim = victim;
            this.collector = collector;
            this.previous = previous;
        }

        public void complete(boolean dead) {
            this.completed = dead;
        }

        @Override
        public void close() {
            // Pops this scope first, restoring the outer one or clearing the thread-local when
            // this scope was outermost.
            if (previous == null) {
                ACTIVE.remove();
            } else {
                ACTIVE.set(previous);
            }
            // Relocation needs a completed death and a collector still alive in the victim's
            // level, and each item must still be in the world and in that same level.
            if (completed && collector != null && collector.isAlive() && collector.level() == victim.level()) {
                for (ItemEntity drop : drops) {
                    if (!drop.isRemoved() && drop.isAddedToLevel() && drop.level() == collector.level()) {
                        drop.setPos(collector.position());
                        drop.setDeltaMovement(Vec3.ZERO);
                    }
                }
            }
            // The list is cleared whether or not anything was moved.
            drops.clear();
        }
    }
}
