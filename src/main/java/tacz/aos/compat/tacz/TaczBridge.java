/*
 * Turns a player's held TACZ gun, scope attachment and aiming state into an eligibility decision.
 * Gates run in a fixed order, and the first one that fails sets the reason. Config and player
 * checks return bare denials, while later gates return a decision that already carries the gun and
 * scope ids. inspectNewBullet reuses evaluate on a freshly spawned server bullet. It bundles the
 * shooter, dimension, decision and captured bullet parameters into a ShotContext.
 */
package tacz.aos.compat.tacz;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.index.CommonAttachmentIndex;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import tacz.aos.block.RangefinderAccess;
import tacz.aos.config.ServerConfig;
import tacz.aos.eligibility.Eligibility;

/**
 * Resolves one shot eligibility decision from the player's TACZ state.
 */
public final class TaczBridge {
    private TaczBridge() {
    }

    public static Eligibility.Decision evaluate(Player player) {
        ServerConfig.Settings settings = ServerConfig.current();
        // Availability is checked before the enabled flag, so an unloaded config reports
        // CONFIG_UNAVAILABLE, not DISABLED.
        if (!settings.available()) {
            return Eligibility.Decision.denied(Eligibility.Reason.CONFIG_UNAVAILABLE);
        }
        if (!settings.policy().enabled()) {
            return Eligibility.Decision.denied(Eligibility.Reason.DISABLED);
        }
        if (!player.isAlive() || player.isRemoved() || player.isSpectator()) {
            return Eligibility.Decision.denied(Eligibility.Reason.INACTIVE_PLAYER);
        }

        ItemStack stack = player.getMainHandItem();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return Eligibility.Decision.denied(Eligibility.Reason.NOT_A_GUN);

        ResourceLocation gunId = gun.getGunId(stack);
        ResourceLocation scopeResource = gun.getAttachmentId(stack, AttachmentType.SCOPE);
        CompoundTag scopeTag = gun.getAttachmentTag(stack, AttachmentType.SCOPE);
        // An empty attachment id becomes an empty string, which the NO_SCOPE gate below catches.
        String scopeId = DefaultAssets.isEmptyAttachmentId(scopeResource) ? "" : scopeResource.toString();
        int zoomNumber = AttachmentItemDataAccessor.getZoomNumberFromTag(scopeTag);
        // Each failing gate below copies this base with a new reason, so callers still see which
        // gun and scope were held.
        Eligibility.Decision base = new Eligibility.Decision(Eligibility.Reason.ELIGIBLE,
                gunId.toString(), scopeId, -1, 0.0);
        if (!settings.policy().gunIds().contains(gunId.toString())) {
            return base.withReason(Eligibility.Reason.GUN_NOT_ALLOWED);
        }
        // A gun that config allows but that has no loaded TACZ data is still refused.
        if (TimelessAPI.getCommonGunIndex(gunId).isEmpty()) {
            return base.withReason(Eligibility.Reason.GUN_DATA_UNAVAILABLE);
        }
        // A scope id paired with a null tag also counts as no scope.
        if (scopeId.isEmpty() || scopeTag == null) {
            return base.withReason(Eligibility.Reason.NO_SCOPE);
        }
        if (!settings.policy().scopeRules().containsKey(scopeId)) {
            return base.withReason(Eligibility.Reason.SCOPE_NOT_ALLOWED);
        }
        CommonAttachmentIndex attachment = TimelessAPI.getCommonAttachmentIndex(scopeResource).orElse(null);
        // The id must resolve to an attachment whose type is really SCOPE.
        if (attachment == null || attachment.getType() != AttachmentType.SCOPE) {
            return base.withReason(Eligibility.Reason.SCOPE_DATA_UNAVAILABLE);
        }

        if (!(player instanceof IGunOperator operator)) {
            return base.withReason(Eligibility.Reason.GUN_OPERATOR_UNAVAILABLE);
        }
        boolean aiming;
        // On the client, the synced aiming flag is read. On the server, the shooter data holder is
        // read instead, and a null holder is refused.
        if (player.level().isClientSide()) {
            aiming = operator.getSynIsAiming();
        } else {
            ShooterDataHolder data = operator.getDataHolder();
            if (data == null) return base.withReason(Eligibility.Reason.GUN_OPERATOR_UNAVAILABLE);
            aiming = data.isAiming;
        }

        // The policy also sees the zoom number from the scope tag. The rangefinder check runs last
        // and only downgrades a decision that would otherwise be eligible.
        Eligibility.Decision decision = Eligibility.evaluate(settings.policy(),
                new Eligibility.WeaponState(true, aiming, gunId.toString(), scopeId, zoomNumber));
        if (decision.eligible() && !RangefinderAccess.nearby(player)) {
            return decision.withReason(Eligibility.Reason.NO_NEARBY_RANGEFINDER);
        }
        return decision;
    }

    /**
     * Captures a server-side bullet on its first tick when its player owner is
     * eligible with the same gun; otherwise returns empty.
     */
    public static Optional<ShotContext> inspectNewBullet(EntityKineticBullet bullet) {
        // Only the server, on tick zero, captures the bullet, so calls on later ticks or client
        // copies return empty.
        if (bullet.level().isClientSide() || bullet.isRemoved() || bullet.tickCount != 0) {
            return Optional.empty();
        }
        if (!(bullet.getOwner() instanceof Player player)) return Optional.empty();

        Eligibility.Decision decision = evaluate(player);
        // The gun held at evaluation must match the bullet's gun id. For example, if the main hand
        // now holds another gun, the shot is not captured.
        if (!decision.eligible() || !decision.gunId().equals(String.valueOf(bullet.getGunId()))) {
            return Optional.empty();
        }
        return Optional.of(new ShotContext(player.getUUID(), player.level().dimension().location(),
                decision, BulletParameters.capture(bullet)));
    }

    /**
     * eligibilityAtFire keeps the decision evaluated on the bullet's first tick. Later changes to
     * the player's state do not alter it.
     */
    public record ShotContext(UUID shooterId, ResourceLocation dimension,
            Eligibility.Decision eligibilityAtFire, BulletParameters parameters) {
    }
}
