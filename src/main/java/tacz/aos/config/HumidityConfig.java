/*
 * Declares the humidity section of the server config on a ModConfigSpec builder and later reads
 * its current values into a HumiditySettings snapshot. The constructor pushes "humidity", defines
 * the global keys, then pushes a subsection for each of clear, rain and thunder with their bias
 * and amplitude, popping each one. read builds a new settings object from whatever values are
 * loaded when it is called.
 */
package tacz.aos.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import tacz.aos.humidity.HumiditySettings;

final class HumidityConfig {
    private final ModConfigSpec.BooleanValue enabled, weather;
    private final ModConfigSpec.LongValue salt;
    private final ModConfigSpec.IntValue period, transition;
    private final ModConfigSpec.DoubleValue minimum, maximum, reference, coefficient;
    private final ModConfigSpec.EnumValue<HumiditySettings.Distribution> distribution;
    private final ModConfigSpec.ConfigValue<List<? extends String>> phases;
    /**
     * The bias and amplitude arrays are indexed 0 for clear, 1 for rain and 2 for thunder. This
     * matches the names array, HumiditySettings.DEFAULT.weather(i) and profile(i).
     */
    private final ModConfigSpec.DoubleValue[] bias = new ModConfigSpec.DoubleValue[3];
    private final ModConfigSpec.DoubleValue[] amplitude = new ModConfigSpec.DoubleValue[3];

    HumidityConfig(ModConfigSpec.Builder b) {
        b.comment("Global relative humidity (% RH), ordinary TACZ kinetic bullets only; fixed per shot, no biome queries.",
            "HUD follows rangefinder/ADS eligibility. Disabled hides its HUD row and leaves air friction unchanged.",
            "No effect in water or dimensions without skylight. Restart world/server after edits.").push("humidity");
        enabled = b.define("enabled", true);
        weather = b.define("weatherEffects", true);
        // The full long range is allowed, so any seed salt passes validation.
        salt = b.defineInRange("seedSalt", 0L, Long.MIN_VALUE, Long.MAX_VALUE);
        // The range is 20 to 24000 ticks, the length of a full day cycle, with 4000 as the
        // default.
        period = b.comment("Random interval within each phase. The last interval may be shorter.")
            .defineInRange("periodTicks", 4_000, 20, 24_000);
        transition = b.comment("Smoothstep transition at slot/phase and weather changes; zero gives immediate changes.")
            .defineInRange("transitionTicks", 200, 0, 24_000);
        distribution = b.comment("TRIANGULAR favors the mean; UNIFORM gives equal probability across the interval.")
            .defineEnum("distribution", HumiditySettings.Distribution.TRIANGULAR);
        // Each limit is range-checked on its own, from 0 to 100.
        minimum = b.defineInRange("minimumRH", 5.0, 0, 100);
        maximum = b.defineInRange("maximumRH", 99.0, 0, 100);
        reference = b.comment("Base gun friction is calibrated at this RH. No correction at this value.")
            .defineInRange("referenceRH", 50.0, 0, 100);
        // By the formula in this comment, with c = 0.0087264, RH 100 and reference 50, k = 0.99127
        // / 0.99564 ≈ 0.9956. A base friction of 0.0238 then drops slightly, to about 0.0237. With
        // c = 0, k is 1 at any RH.
        coefficient = b.comment("Density factor k=(1-c*RH/100)/(1-c*referenceRH/100); corrected friction=1-(1-base)^k.",
            "Default 0.0087264 models the small moisture-only effect in fixed reference air. Larger values amplify it.",
            "No temperature/pressure simulation. Zero removes drag correction while retaining the humidity readout.")
            .defineInRange("densityCoefficient", 0.0087264, 0, .1);
        // The list may be empty, and its element check only requires strings. Tick ranges and
        // means are parsed by HumiditySettings.parsePhases each time read runs, not when the
        // config loads.
        phases = b.comment("Ordered startTick|endTick|clearMeanRH, start inclusive/end exclusive; cover 0..24000 exactly.",
            "0 is 06:00, 6000 noon, 12000 18:00, 18000 midnight. Means must be inside RH limits.")
            .defineListAllowEmpty("phases", HumiditySettings.DEFAULT_PHASES, () -> "", value -> value instanceof String);
        String[] names = {"clear", "rain", "thunder"};
        for (int i = 0; i < 3; i++) {
            // Each weather's defaults come from the matching profile in HumiditySettings.DEFAULT.
            HumiditySettings.Weather p = HumiditySettings.DEFAULT.weather(i);
            // Pushing the weather name nests the keys, as in humidity.rain.saturationBias.
            b.push(names[i]);
            bias[i] = b.comment("Mean += bias*(100-mean), then bounded to RH limits.")
                .defineInRange("saturationBias", p.saturationBias(), 0, 1);
            amplitude[i] = b.comment("Plus/minus percentage points; reduced symmetrically near RH limits to preserve the bounded mean.")
                .defineInRange("amplitude", p.amplitude(), 0, 100);
            b.pop();
        }
        // Closes the humidity section. Without it, later definitions on the same builder would
        // land inside it.
        b.pop();
    }

    /**
     * Each get returns the current loaded value, so a call after a config reload reflects the new
     * file.
     */
    HumiditySettings read() { return new HumiditySettings(enabled.get(), weather.get(), salt.get(), period.get(),
        transition.get(), minimum.get(), maximum.get(), reference.get(), coefficient.get(), distribution.get(),
        HumiditySettings.parsePhases(phases.get()), profile(0), profile(1), profile(2)); }
    private HumiditySettings.Weather profile(int i) { return new HumiditySettings.Weather(bias[i].get(), amplitude[i].get()); }
}
