/*
 * Fixes a bullet's crosswind once at launch and later adds a scaled share of it to a velocity
 * after drag, except in water.
 */
package tacz.aos.wind;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import tacz.aos.mixin.KineticBulletAccessor;

public final class WindPhysics {
    private WindPhysics() {}
    public static void captureLaunch(Projectile projectile) {
        // Runs only server-side, on a live bullet's first tick.
        if (!(projectile instanceof EntityKineticBullet bullet) || !(bullet.level() instanceof ServerLevel level) || bullet.tickCount != 0 || bullet.isRemoved())
            return;
        var fields = (KineticBulletAccessor)bullet;
        // Explosive or igniting bullets get no wind.
        WindVector wind = fields.tacz_aos$isExplosive() || fields.tacz_aos$ignitesEntities() || fields.tacz_aos$ignitesBlocks()
                ? WindVector.ZERO : WindField.current(level);
        Vec3 direction = bullet.getDeltaMovement();
        ((WindBulletAccess)bullet).tacz_aos$wind(wind.perpendicular(direction.x, direction.z));
    }
    public static Vec3 afterDrag(Vec3 velocity, WindVector wind, float friction, boolean water) {
        if (water || (wind.x() == 0.0 && wind.z() == 0.0) || !Float.isFinite(friction) || friction <= 0.0F)
            return velocity;
        // Friction is capped at 1 and divided by 20. With friction 0.99 and wind x of 4.0, x gains
        // about 0.198 per call.
        double factor = Math.min(1.0F, friction) / 20.0;
        return velocity.add(wind.x() * factor, 0.0, wind.z() * factor);
    }
}
