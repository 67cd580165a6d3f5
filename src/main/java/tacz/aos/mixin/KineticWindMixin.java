/*
 * Adds per-bullet crosswind and humidity friction state to the kinetic bullet. At the end of each
 * tick, WindPhysics adjusts the velocity from the crosswind, the current friction and water
 * contact. The crosswind reaches clients in spawn data as two doubles. humidFriction scales the
 * friction once by air density while following changes made to it elsewhere.
 */
package tacz.aos.mixin;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tacz.aos.humidity.HumidityBulletAccess;
import tacz.aos.humidity.HumidityModel;
import tacz.aos.wind.WindBulletAccess;
import tacz.aos.wind.WindPhysics;
import tacz.aos.wind.WindVector;

@Mixin(value = EntityKineticBullet.class, remap = false)
public abstract class KineticWindMixin implements WindBulletAccess, HumidityBulletAccess {
    /**
     * NaN means no density has been captured yet; the first humidFriction call fixes the density
     * for the bullet's whole life.
     */
    @Unique
    private double tacz_aos$humidityDensity = Double.NaN;
    @Unique
    private float tacz_aos$humidityBase;
    /**
     * The last value returned; compared with the next base to detect friction set elsewhere.
     */
    @Unique
    private float tacz_aos$humidityApplied;

    /**
     * Example: a first call with base 0.99 stores 0.99 and returns f(0.99, d); if the next call
     * passes that same returned value back as base, the stored 0.99 is reused, so density is never
     * applied twice. Density arguments after the first are ignored, and a NaN first density leaves
     * the state unset.
     */
    @Override
    public float tacz_aos$humidFriction(float base, double density) {
        if (Double.isNaN(tacz_aos$humidityDensity)) {
            tacz_aos$humidityDensity = density;
            tacz_aos$humidityBase = base;
        } else if (base != tacz_aos$humidityApplied) {
            // The friction was changed elsewhere since the last call; adopt it as the new base.
            tacz_aos$humidityBase = base;
        }
        return tacz_aos$humidityApplied = HumidityModel.friction(tacz_aos$humidityBase, tacz_aos$humidityDensity);
    }

    /**
     * Starts at ZERO, so a bullet with no captured wind gets no crosswind push.
     */
    @Unique
    private WindVector tacz_aos$crosswind = WindVector.ZERO;

    @Override
    public WindVector tacz_aos$wind() {
        return tacz_aos$crosswind;
    }

    @Override
    public void tacz_aos$wind(WindVector wind) {
        this.tacz_aos$crosswind = wind;
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void tacz_aos$windStep(CallbackInfo ci) {
        EntityKineticBullet bullet = (EntityKineticBullet) (Object) this;
        // Runs after the bullet's own tick, so it replaces the velocity that tick produced.
        bullet.setDeltaMovement(WindPhysics.afterDrag(bullet.getDeltaMovement(), tacz_aos$crosswind,
                ((KineticBulletAccessor) this).tacz_aos$getFriction(), bullet.isInWater()));
    }

    /**
     * Appended after the gun library's own spawn data; readWind must read x and then z at the same
     * point.
     */
    @Inject(method = "writeSpawnData", at = @At("RETURN"))
    private void tacz_aos$writeWind(RegistryFriendlyByteBuf buffer, CallbackInfo ci) {
        buffer.writeDouble(tacz_aos$crosswind.x());
        buffer.writeDouble(tacz_aos$crosswind.z());
    }

    @Inject(method = "readSpawnData", at = @At("RETURN"))
    private void tacz_aos$readWind(RegistryFriendlyByteBuf buffer, CallbackInfo ci) {
        WindVector wind = new WindVector(buffer.readDouble(), buffer.readDouble());
        // Spawn data that gives a wind speed above 30, plus a small tolerance, is rejected by
        // throwing, and the crosswind is not set.
        if (wind.speed() > 30.0001) {
            throw new IllegalArgumentException("Wind spawn data out of bounds");
        }
        this.tacz_aos$crosswind = wind;
    }
}
