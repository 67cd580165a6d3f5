/*
 * Decides whether a bullet kill should send its loot to the shooter, and moves the item drops of
 * such a kill onto that player. collector is the shared test: the damage must be gun damage, and
 * the attacker must be a live server player in the victim's level, other than the victim, wearing
 * the belt as checked by isEquipped. The mixins and SpecialLootCollection call collector too, so
 * the same rules govern the experience, special-loot and power-point relocations.
 */
package tacz.aos.loot;

import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.init.ModDamageTypes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import org.jetbrains.annotations.Nullable;

import tacz.aos.block.ModContent;
import tacz.aos.compat.curios.CuriosBeltCompat;

@EventBusSubscriber(modid = "tacz_aos")
public final class BeltLootCollection {
    private BeltLootCollection() {
    }

    /**
     * True when the belt item is in the legs slot, or when the Curios mod is loaded and the Curios
     * compatibility check finds it; && binds tighter than ||, so without Curios that check is
     * never made.
     */
    public static boolean isEquipped(Player player) {
        return player.getItemBySlot(EquipmentSlot.LEGS).is(ModContent.TACTICAL_COLLECTION_BELT)
                || ModList.get().isLoaded("curios") && CuriosBeltCompat.isEquipped(player);
    }

    @Nullable
    public static ServerPlayer collector(LivingEntity victim, DamageSource source) {
        // Gun damage means the direct entity is a kinetic bullet or the damage type carries the
        // bullets tag; either alone is enough.
        boolean gun = source.getDirectEntity() instanceof EntityKineticBullet || source.is(ModDamageTypes.BULLETS_TAG);
        // Each failed condition yields null: an attacker that is not a server player,
        // self-inflicted damage, a dead shooter, a shooter in another level, or no belt worn.
        if (!gun || !(source.getEntity() instanceof ServerPlayer player)
                || player == victim || !player.isAlive() || player.level() != victim.level()
                || !isEquipped(player)) {
            return null;
        }
        return player;
    }

    /**
     * Lowest priority lets other listeners add or change drops first, so the final list is what
     * gets moved; each drop lands on the player with zero velocity, and an empty list changes
     * nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void drops(LivingDropsEvent event) {
        ServerPlayer player = collector(event.getEntity(), event.getSource());
        if (player == null) {
            return;
        }
        for (ItemEntity drop : event.getDrops()) {
            drop.setPos(player.position());
            drop.setDeltaMovement(Vec3.ZERO);
        }
    }
}
