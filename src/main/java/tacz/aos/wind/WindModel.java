/*
 * Derives a deterministic wind vector from the world seed, day, time slot and weather. Equal
 * inputs always yield the same uniformly random direction and a Rayleigh-distributed speed capped
 * at the profile maximum.
 */
package tacz.aos.wind;

import java.util.SplittableRandom;

public final class WindModel {
    private WindModel() {}
    public static WindVector sample(long worldSeed, long dayTime, int weather, WindSettings settings) {
        if (!settings.enabled())
            return WindVector.ZERO;
        weather = settings.weatherEffects() ? weather : 0;
        WindSettings.Profile profile = settings.profile(weather);
        if (profile.meanSpeed() == 0.0 || profile.maxSpeed() == 0.0)
            return WindVector.ZERO;
        long day = Math.floorDiv(dayTime, 24_000L);
        long slot = Math.floorMod(dayTime, 24_000L) / profile.periodTicks();
        // Each input is hashed separately before XOR, so changing only the day, slot or weather
        // gives an unrelated random stream.
        long seed = mix(worldSeed ^ settings.seedSalt()) ^ mix(day) ^ mix(slot + 7146057691288625177L)
            ^ mix(weather + 0xc1L);
        SplittableRandom random = new SplittableRandom(seed);
        double angle = random.nextDouble() * Math.PI * 2.0;
        // Sigma makes the Rayleigh mean equal meanSpeed; a mean of 4.0 gives sigma about 3.19.
        double sigma = profile.meanSpeed() / Math.sqrt(Math.PI / 2.0);
        double ratio = profile.maxSpeed() / sigma;
        double cdfMax = -Math.expm1(-0.5 * ratio * ratio);
        // Inverse-CDF sampling drawn only from [0, cdfMax) keeps the speed below maxSpeed, and the
        // min below absorbs rounding.
        double speed = sigma * Math.sqrt(-2.0 * Math.log1p(-random.nextDouble() * cdfMax));
        speed = Math.min(speed, profile.maxSpeed());
        return new WindVector(Math.cos(angle) * speed, Math.sin(angle) * speed);
    }
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xbf58_476d_1ce4_e5b9L;
        z = (z ^ (z >>> 27)) * 0x94d0_49bb_1331_11ebL;
        return z ^ (z >>> 31);
    }
}
