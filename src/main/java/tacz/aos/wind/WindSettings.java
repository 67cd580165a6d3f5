/*
 * Holds the wind configuration: a master switch, whether weather selects the profile, a salt mixed
 * into the seed, and one profile per weather code.
 */
package tacz.aos.wind;

public record WindSettings(
        boolean enabled,
        boolean weatherEffects,
        long seedSalt,
        Profile clear,
        Profile rain,
        Profile thunder) {
    /**
     * The periods are 4000, 2000 and 1000 ticks, so wind changes twice as often in rain and four
     * times as often in thunder.
     */
    public static final WindSettings DEFAULT = new WindSettings(
            true, true, 0,
            new Profile(80 * 50, 4.0, 5.0),
            new Profile(40 * 50, 8.0, 9.0),
            new Profile(20 * 50, 12.0, 14.0));
    public static final WindSettings DISABLED = new WindSettings(false, false, 0, DEFAULT.clear, DEFAULT.rain, DEFAULT.thunder);
    public Profile profile(int weather) {
        // Any code other than 1 or 2 falls back to clear.
        return weather == 2 ? thunder : weather == 1 ? rain : clear;
    }

    public record Profile(int periodTicks, double meanSpeed, double maxSpeed) {
        public Profile {
            // Capping the period at one day keeps at least one slot per day.
            if (periodTicks < 20 || periodTicks > 24_000 || !Double.isFinite(meanSpeed) || !Double.isFinite(maxSpeed)
                    || meanSpeed < 0.0 || maxSpeed < meanSpeed || maxSpeed > 30.0)
                throw new IllegalArgumentException("Wind requires period 20..24000 and 0 <= meanSpeed <= maxSpeed <= 30");
        }
    }
}
