/*
 * Supplies trail rendering values as functions of age in ticks: lifetime is 20 whatever the speed,
 * smoke widens and sways as it matures, and alpha stays 1 until age 4, then eases to 0 by age 20,
 * e.g. 0.5 at age 12.
 */
package tacz.aos.trails;

public final class TrailStyle {
    public static final int LIFETIME_TICKS = 20;

    private TrailStyle() {
    }

    public static double lifetime(double speed) {
        return LIFETIME_TICKS;
    }

    public static double halfWidth(double distance, double worldPerPixelPerBlock) {
        var pixel = distance * worldPerPixelPerBlock;
        // Keeps 0.006 unless it falls outside 1.25–1.5 projected pixels, then scales the result by
        // 1.82.
        return 1.82 * Math.clamp(.006, pixel * 1.25, pixel * 1.5);
    }

    public static double smokeSpread(double age) {
        return 1 + 0.8 * Math.clamp(age / LIFETIME_TICKS, 0, 1);
    }

    public static double smokeOffset(double phase, double age) {
        double maturity = Math.clamp(age / LIFETIME_TICKS, 0, 1);
        return Math.sin(phase * 2.3 + age * 0.12) * maturity * 0.6;
    }

    public static double smokeWidth(double phase, double age) {
        return smokeSpread(age) * (0.9 + Math.sin(phase * 3.5) * 0.16);
    }

    public static float alpha(double age, double speed) {
        double fade = Math.clamp((age - 4) / (lifetime(speed) - 4), 0, 1);
        return (float) (1 - fade * fade * (3 - 2 * fade));
    }
}
