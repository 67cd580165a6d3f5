/*
 * Describes one scope's ADS zoom cycle as an ordered list of zoom levels. A TACZ zoom number is
 * mapped onto that list by wrapping around with a modulo. parse accepts a bare ID, which resolves
 * to a default preset or a single 1x level, or "id|levels" with an optional ignored third field.
 * sameZoom compares zooms within a 1e-4 tolerance.
 */
package tacz.aos.config;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A complete TACZ ADS cycle. Entries are stored as {@code id|zoom levels}; a third
 * field is accepted but ignored.
 */
public record ScopeRule(String scopeId, List<Double> zoomLevels, List<Double> allowedZooms) {
    /**
     * Accepts lowercase namespace:path IDs. A slash may appear only in the path part.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9/._-]+");
    private static final double EPSILON = 1e-4;

    public ScopeRule {
        requireId(scopeId);
        zoomLevels = List.copyOf(zoomLevels);
        // The allowedZooms argument is replaced by the copied zoom levels, so both components
        // always hold the same list.
        allowedZooms = zoomLevels;
        // Between 1 and 64 levels are required, which also keeps the modulo in slot from dividing
        // by zero.
        if (zoomLevels.isEmpty() || zoomLevels.size() > 64)
            throw new IllegalArgumentException("A scope needs 1-64 zoom levels: " + scopeId);
        zoomLevels.forEach(ScopeRule::requireZoom);
    }

    public static ScopeRule parse(String entry) {
        String[] parts = entry.split("\\|", -1);
        if (parts.length == 1) {
            String id = parts[0].trim();
            requireId(id);
            // The preset is matched on "id|", so a bare "tacz:scope_98k" resolves to levels
            // [4.25], while an ID that is only a prefix of a preset's ID does not match.
            for (String preset : EligibilityPolicy.DEFAULT_SCOPES) {
                if (preset.startsWith(id + "|")) return parse(preset);
            }
            // An ID with no preset gets a single 1x level.
            return new ScopeRule(id, List.of(1.0), List.of(1.0));
        }
        if (parts.length != 2 && parts.length != 3) {
            throw new IllegalArgumentException("Expected scope_id or scope_id|ordered zoom levels: " + entry);
        }
        // The same parsed list serves as both arguments, and any third field is dropped. For
        // example, "5,25,1.25" gives [5.0, 25.0, 1.25].
        List<Double> layout = parseZooms(parts[1]);
        return new ScopeRule(parts[0].trim(), layout, layout);
    }

    public int slot(int zoomNumber) {
        if (zoomNumber < 0) throw new IllegalArgumentException("Negative TACZ ZoomNumber");
        // Zoom numbers wrap around the cycle. With three levels, zoom number 4 maps to slot 1,
        // which is 25.0 for the mk5hd preset.
        return zoomNumber % zoomLevels.size();
    }

    public double zoom(int zoomNumber) { return zoomLevels.get(slot(zoomNumber)); }

    public boolean allows(int zoomNumber) {
        double current = zoom(zoomNumber);
        return allowedZooms.stream().anyMatch(allowed -> sameZoom(current, allowed));
    }

    /**
     * Requires the same length and an element-by-element match within EPSILON, which absorbs
     * float-to-double rounding. Null or any mismatch gives false.
     */
    public boolean matchesLayout(float[] actual) {
        if (actual == null || actual.length != zoomLevels.size()) return false;
        for (int i = 0; i < actual.length; i++) {
            if (!sameZoom(actual[i], zoomLevels.get(i))) return false;
        }
        return true;
    }

    public static void requireId(String id) {
        if (id == null || !ID.matcher(id).matches()) {
            throw new IllegalArgumentException("Expected a lowercase namespace:path ID: " + id);
        }
    }

    private static List<Double> parseZooms(String value) {
        // The -1 limit keeps empty parts, so "5,25," throws NumberFormatException instead of
        // dropping the blank level.
        return Arrays.stream(value.split(",", -1)).map(String::trim).map(Double::parseDouble).toList();
    }

    private static void requireZoom(double value) {
        if (!Double.isFinite(value) || value <= 0) {
            throw new IllegalArgumentException("Zoom must be finite and positive: " + value);
        }
    }

    private static boolean sameZoom(double left, double right) {
        // Non-finite values never match, not even themselves.
        return Double.isFinite(left) && Double.isFinite(right) && Math.abs(left - right) <= EPSILON;
    }
}
