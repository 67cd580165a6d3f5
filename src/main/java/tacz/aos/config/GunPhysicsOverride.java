/*
 * Parses "id|speed=…|friction=…" strings into per-gun overrides of TACZ bullet physics. Each entry
 * must set at least one property, and either value left null falls back to the native value
 * through speedOr or frictionOr. Speed must lie in (0, 5120] and friction in [0, 1).
 */
package tacz.aos.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Optional native TACZ overrides; every field is an independent authorization. */
public record GunPhysicsOverride(Float speed, Float friction) {
    public static final List<String> DEFAULTS = List.of(
        "tacz:ai_awp|speed=905|friction=0.023833333",
        "tacz:m95|speed=858|friction=0.014333333",
        "tacz:m107|speed=858|friction=0.014333333",
        "tacz:m700|speed=822.96|friction=0.030666667",
        "tacz:kar98|speed=780|friction=0.0275");

    /**
     * Validation runs on every construction, including the one from parse, so an entry with only
     * an ID, such as "tacz:m95", fails here.
     */
    public GunPhysicsOverride {
        if (speed == null && friction == null) {
            throw new IllegalArgumentException("At least one physics property is required");
        }
        check(speed, 5120f, false, "speed");
        check(friction, 1f, true, "friction");
        // check accepts its max inclusively, so this extra test is what excludes a friction of
        // exactly 1.
        if (friction != null && friction >= 1f) throw new IllegalArgumentException("friction must be < 1");
    }

    /** Configured speed is in meters per second; the native TACZ value is per tick. */
    public float speedOr(float nativeValue) { return speed == null ? nativeValue : speed / 20f; }
    /**
     * Friction is applied unchanged, unlike speed, which speedOr divides by 20. For example, speed
     * 905 becomes 45.25 per tick.
     */
    public float frictionOr(float nativeValue) { return friction == null ? nativeValue : friction; }

    public static Map<String, GunPhysicsOverride> parse(List<? extends String> entries) {
        // Both the entry count and each entry's length are capped at 1024 before any splitting.
        if (entries.size() > 1024) throw new IllegalArgumentException("At most 1024 gun overrides are supported");
        Map<String, GunPhysicsOverride> result = new HashMap<>();
        for (String entry : entries) {
            if (entry.length() > 1024) throw new IllegalArgumentException("Gun override entry is too long");
            // The -1 limit keeps empty trailing parts, so "tacz:m95|speed=858|" fails the
            // property=value check instead of being silently trimmed.
            String[] parts = entry.split("\\|", -1);
            String id = parts[0].trim(); ScopeRule.requireId(id);
            Map<String, Float> fields = new HashMap<>();
            for (int i = 1; i < parts.length; i++) {
                String[] pair = parts[i].split("=", -1);
                if (pair.length != 2) throw new IllegalArgumentException("Expected property=value: " + entry);
                String name = pair[0].trim();
                if (!List.of("speed", "friction").contains(name))
                    throw new IllegalArgumentException("Unknown gun physics property: " + name);
                // A non-numeric value makes Float.parseFloat throw NumberFormatException, which is
                // itself an IllegalArgumentException.
                if (fields.putIfAbsent(name, Float.parseFloat(pair[1].trim())) != null)
                    throw new IllegalArgumentException("Duplicate property: " + entry);
            }
            GunPhysicsOverride profile = new GunPhysicsOverride(fields.get("speed"), fields.get("friction"));
            if (result.putIfAbsent(id, profile) != null) throw new IllegalArgumentException("Duplicate gun override: " + id);
        }
        // The returned map is unmodifiable.
        return Map.copyOf(result);
    }

    private static void check(Float value, float max, boolean zeroAllowed, String name) {
        // NaN, infinities and negatives always fail. Zero fails only when zeroAllowed is false, so
        // a speed of 0 is rejected but a friction of 0 is allowed.
        if (value != null && (!Float.isFinite(value) || value < 0 || (!zeroAllowed && value == 0) || value > max)) {
            throw new IllegalArgumentException("Invalid " + name + ": " + value);
        }
    }
}
