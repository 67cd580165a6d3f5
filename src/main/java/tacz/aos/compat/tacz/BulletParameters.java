/*
 * Snapshots a TACZ kinetic bullet's ids, position, velocity and ballistic fields into an immutable
 * record. Private fields are read through the mixin accessor.
 */
package tacz.aos.compat.tacz;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import tacz.aos.mixin.KineticBulletAccessor;

/**
 * Captures the launch facts of a TACZ bullet.
 */
public record BulletParameters(ResourceLocation gunId, ResourceLocation ammoId, Vec3 position, Vec3 velocity,
        int lifetimeTicks, float gravity, float friction, int pierce, float effectiveRange, float headshotMultiplier,
        float armorIgnore, boolean explosive, boolean ignitesEntities, boolean ignitesBlocks) {

    public static BulletParameters capture(EntityKineticBullet bullet) {
        // This cast requires the accessor mixin to be applied to EntityKineticBullet. Without it
        // the cast throws ClassCastException.
        KineticBulletAccessor fields = (KineticBulletAccessor) bullet;
        return new BulletParameters(bullet.getGunId(), bullet.getAmmoId(), bullet.position(), bullet.getDeltaMovement(),
                fields.tacz_aos$getLife(), fields.tacz_aos$getGravity(),
                fields.tacz_aos$getFriction(), fields.tacz_aos$getPierce(), fields.tacz_aos$getEffectiveRange(),
                fields.tacz_aos$getHeadshot(), fields.tacz_aos$getArmorIgnore(), fields.tacz_aos$isExplosive(),
                fields.tacz_aos$ignitesEntities(), fields.tacz_aos$ignitesBlocks());
    }

    /**
     * True only when none of the three effect flags is set. This is the same condition GunPhysics
     * tests before applying fixed gravity and humid friction.
     */
    public boolean isPlainKinetic() {
        return !explosive && !ignitesEntities && !ignitesBlocks;
    }
}
