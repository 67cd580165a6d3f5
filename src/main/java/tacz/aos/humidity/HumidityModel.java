/*
 * Turns a seed, a day time and a weather index into a relative-humidity percentage, and converts
 * humidity into a drag scaling. The phases divide each day into slots of periodTicks. slot derives
 * a slot's start, length and value from a SplittableRandom seeded from the seed, salt, day, phase
 * index and slot number, so equal inputs give equal values. sample eases from the previous slot's
 * value over the first transitionTicks of each slot. densityRatio and friction then scale a
 * bullet's per-step friction.
 */
package tacz.aos.humidity;

import java.util.SplittableRandom;

/** Pure, deterministic humidity samples and drag conversion. No Minecraft dependency. */
public final class HumidityModel {
    private HumidityModel() {}

    private record Slot(long start, int length, double value) {}

    public static double sample(long seed, long time, int weather, HumiditySettings settings) {
        Slot slot = slot(seed, time, weather, settings);
        int duration = Math.min(settings.transitionTicks(), slot.length());
        long age = time - slot.start();
        // The duration is capped at the slot length, so a short trailing slot still reaches its
        // own value before it ends.
        if (duration == 0 || age >= duration) return slot.value();
        // Asking for the tick just before this slot finds the previous slot, even across a phase
        // boundary or midnight.
        double previous = slot(seed, slot.start() - 1, weather, settings).value();
        return blend(previous, slot.value(), (double) age / duration);
    }

    private static Slot slot(long seed, long time, int weather, HumiditySettings settings) {
        // floorDiv and floorMod keep tod within 0..23999 even for negative times.
        long day = Math.floorDiv(time, 24000);
        int tod = Math.floorMod(time, 24000);
        int index = 0;
        while (tod >= settings.phases().get(index).end()) index++;
        HumiditySettings.Phase phase = settings.phases().get(index);
        // With a phase of 10000..16000, a period of 4000 and a tod of 15000, number is 1 and start
        // is 14000. The slot length is min(4000, 2000) = 2000.
        int number = (tod - phase.start()) / settings.periodTicks();
        int start = phase.start() + number * settings.periodTicks();

        var profile = settings.weather(weather);
        // saturationBias pulls the mean toward 100: a mean of 60 with a rain bias of 0.65 becomes
        // 60 + 0.65 × 40 = 86.
        double mean = Math.clamp(phase.mean() + profile.saturationBias() * (100.0 - phase.mean()),
                settings.minimum(), settings.maximum());
        // The amplitude is shrunk so mean ± amplitude stays within minimum..maximum.
        double amplitude = Math.min(profile.amplitude(), Math.min(mean - settings.minimum(), settings.maximum() - mean));
        // Each input is mixed separately before the XOR, so consecutive days or slot numbers do
        // not give correlated seeds.
        SplittableRandom random = new SplittableRandom(mix(seed ^ settings.seedSalt() ^ 0x5dbcf724068e31a9L)
                ^ mix(day) ^ mix(index + 139L) ^ mix(number + 7919L));
        // The difference of two uniforms is triangular on (-1, 1) and peaks at 0. The other branch
        // is flat over [-1, 1).
        double noise = settings.distribution() == HumiditySettings.Distribution.TRIANGULAR
                ? random.nextDouble() - random.nextDouble() : 2.0 * random.nextDouble() - 1.0;
        return new Slot(day * 24000L + start,
                Math.min(settings.periodTicks(), phase.end() - start), mean + amplitude * noise);
    }

    public static double blend(double from, double to, double progress) {
        double t = Math.clamp(progress, 0.0, 1.0);
        // Smoothstep has zero slope at both ends, so blends start and finish gently.
        return from + (to - from) * t * t * (3.0 - 2.0 * t);
    }

    public static double densityRatio(double rh, HumiditySettings settings) {
        // The ratio is exactly 1 when rh equals reference. With the defaults and rh = 90, it is
        // 0.99214624 / 0.9956368 ≈ 0.9965.
        return settings.enabled()
                ? (1.0 - settings.densityCoefficient() * rh / 100.0)
                / (1.0 - settings.densityCoefficient() * settings.reference() / 100.0)
                : 1.0;
    }

    /** Raises the per-step survival fraction (1 - base) to the power of the density ratio. */
    public static float friction(float base, double densityRatio) {
        // Outside the open range 0..1 the logarithm below is undefined or meaningless, so such
        // bases pass through unchanged.
        if (base <= 0.0F || base >= 1.0F || !Float.isFinite(base) || densityRatio == 1.0) return base;
        // Computes 1 - (1 - base)^ratio through log1p and expm1, which keeps precision for small
        // bases. A base of 0.01 with a ratio of 0.9965 gives about 0.009965.
        return (float) -Math.expm1(Math.log1p(-base) * densityRatio);
    }

    private static long mix(long value) {
        // Scrambles the bits so that nearby inputs produce unrelated outputs.
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }
}
