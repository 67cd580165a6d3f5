package tacz.aos.compat.tacz;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.Projectile;

import tacz.aos.config.GunPhysicsOverride;
import tacz.aos.config.ServerConfig;
import tacz.aos.humidity.HumidityBulletAccess;
import tacz.aos.humidity.HumidityField;
import tacz.aos.mixin.KineticBulletAccessor;

/**
 * Writes the launch physics of a newly created TACZ bullet.
 */
public final class GunPhysics {
    /** Gravity applied to plain kinetic bullets, in blocks per tick squared. */
    public static final float GRAVITY_PER_TICK = 0.024516625f;

    private GunPhysics() {
    }

    /** Applies local gravity and overlays an explicit setting over the gun's speed and friction. */
    public static float launchSpeed(Projectile projectile, float nativeSpeed) {
        // Only a live bullet on its first tick is adjusted; otherwise nothing is written and the
        // native speed returns unchanged, so later calls never reapply.
        if(!(projectile instanceof EntityKineticBullet bullet) || bullet.tickCount != 0 || bullet.isRemoved()) return nativeSpeed;

        GunPhysicsOverride profile = ServerConfig.gunOverrides().get(String.valueOf(bullet.getGunId()));
        KineticBulletAccessor fields = (KineticBulletAccessor) bullet;
        // The friction override applies to every bullet, whatever its effects.
        float friction = profile == null ? fields.tacz_aos$getFriction() : profile.frictionOr(fields.tacz_aos$getFriction());
        if(!fields.tacz_aos$isExplosive() && !fields.tacz_aos$ignitesEntities() && !fields.tacz_aos$ignitesBlocks()) {
            // The fixed gravity replaces the bullet's own only when it neither explodes nor
            // ignites; those keep their native gravity.
            fields.tacz_aos$setGravity(GRAVITY_PER_TICK);
            // Only plain kinetic bullets get the humidity-adjusted friction.
            if(bullet.level() instanceof ServerLevel level) {
                friction = ((HumidityBulletAccess) bullet).tacz_aos$humidFriction(friction,
                        HumidityField.current(level).densityRatio());
            }
        }
        // Friction is written back even when unchanged.
        fields.tacz_aos$setFriction(friction);

        // Speed is both stored on the bullet and returned for the caller's launch.
        float speed = profile == null ? nativeSpeed : profile.speedOr(nativeSpeed);
        fields.tacz_aos$setSpeed(speed);
        return speed;
    }
}
