/*
 * Holds the validated humidity configuration that HumidityModel and HumidityField read. The
 * canonical constructor copies the phase list and rejects out-of-range limits, a missing profile
 * or distribution, and phases that fail to tile a day's 24000 ticks in order; Weather checks its
 * own ranges. parsePhases turns "start|end|mean" strings into phases, and DEFAULT is built from
 * DEFAULT_PHASES. DISABLED reuses DEFAULT's phases and profiles with enabled set to false. weather
 * maps the 0/1/2 index that HumidityField computes to a profile.
 */
package tacz.aos.humidity;

import java.util.ArrayList;
import java.util.List;

/** Immutable, validated form of the humidity configuration used by the pure model. */
public record HumiditySettings(
        boolean enabled,
        boolean weatherEffects,
        long seedSalt,
        int periodTicks,
        int transitionTicks,
        double minimum,
        double maximum,
        double reference,
        double densityCoefficient,
        Distribution distribution,
        List<Phase> phases,
        Weather clear,
        Weather rain,
        Weather thunder
) {
    public enum Distribution { TRIANGULAR, UNIFORM }
    public record Phase(int start, int end, double mean) {}
    public record Weather(double saturationBias, double amplitude) {
        public Weather {
            // Testing the sum rejects a NaN or an infinity in either field with one check.
            if (!Double.isFinite(saturationBias + amplitude) || saturationBias < 0 || saturationBias > 1
                    || amplitude < 0 || amplitude > 100) throw new IllegalArgumentException("Invalid humidity weather profile");
        }
    }

    public static final List<String> DEFAULT_PHASES = List.of(
            "0|6000|65", "6000|10000|45", "10000|16000|60", "16000|20000|70", "20000|24000|80");

    /**
     * DEFAULT_PHASES is declared above so it is initialised before this line runs. An invalid
     * default would throw during class initialisation.
     */
    public static final HumiditySettings DEFAULT = new HumiditySettings(
            true, true, 0L, 4000, 200, 5.0, 99.0, 50.0, 0.0087264,
            Distribution.TRIANGULAR, parsePhases(DEFAULT_PHASES), new Weather(0.0, 8.0),
            new Weather(0.65, 5.0), new Weather(0.80, 3.0));

    /**
     * This must follow DEFAULT, since it reads DEFAULT's fields during static initialisation.
     */
    public static final HumiditySettings DISABLED = new HumiditySettings(
            false, true, 0L, 4000, 200, 5.0, 99.0, 50.0, 0.0087264,
            Distribution.TRIANGULAR, DEFAULT.phases, DEFAULT.clear, DEFAULT.rain, DEFAULT.thunder);

    public HumiditySettings {
        // List.copyOf rejects a null list or null phases and makes the stored list unmodifiable
        // before validation runs.
        phases = List.copyOf(phases);
        // The cap of 0.1 on densityCoefficient keeps the denominator in densityRatio at 0.9 or
        // more, so it never divides by zero.
        if (periodTicks < 20 || periodTicks > 24000
                || transitionTicks < 0 || transitionTicks > 24000
                || !Double.isFinite(minimum + maximum + reference + densityCoefficient)
                || minimum < 0 || maximum > 100 || minimum >= maximum || reference < 0 || reference > 100
                || densityCoefficient < 0 || densityCoefficient > 0.1 || distribution == null
                || clear == null || rain == null || thunder == null
                || phases.isEmpty() || phases.size() > 32)
            throw new IllegalArgumentException("Invalid humidity settings");

        // next holds the tick at which the following phase must begin. With the defaults that is
        // 0, then 6000, then 10000, and so on.
        int next = 0;
        for (Phase phase : phases) {
            if (phase.start() != next || phase.end() <= phase.start()
                    || phase.end() > 24000
                    || !Double.isFinite(phase.mean())
                    || phase.mean() < minimum || phase.mean() > maximum)
                throw new IllegalArgumentException("Humidity phases must cover 0..24000 without gaps/overlaps, with means inside limits");
            next = phase.end();
        }
        // Together with the end ≤ 24000 check, this guarantees that HumidityModel's phase search
        // finds a phase for every tick.
        if (next != 24000)
            throw new IllegalArgumentException("Humidity phases must end at 24000");
    }

    /** Index 0 = clear, 1 = rain, 2 = thunder. */
    public Weather weather(int index) {
        // With weather effects off every index maps to clear, and any index other than 1 or 2 also
        // maps to clear.
        return !weatherEffects ? clear : index == 2 ? thunder
                : index == 1 ? rain : clear;
    }

    public static List<Phase> parsePhases(List<? extends String> entries) {
        ArrayList<Phase> result = new ArrayList<>();
        for (String entry : entries) {
            // The -1 limit keeps trailing empty fields, so "0|6000|" yields three parts and then
            // fails in parseDouble.
            String[] parts = entry.split("\\|", -1);
            if (parts.length != 3) throw new IllegalArgumentException("Expected startTick|endTick|meanRH");
            // Bad numbers throw NumberFormatException here. Range and ordering rules are enforced
            // only when the phases reach the constructor.
            result.add(new Phase(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Double.parseDouble(parts[2].trim())));
        }
        return List.copyOf(result);
    }
}
