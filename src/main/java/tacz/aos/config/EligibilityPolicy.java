/*
 * Holds the parsed sniping whitelist: an on/off flag, the allowed gun IDs, and scope rules keyed
 * by scope ID. parse builds a policy from raw config strings and rejects malformed or repeated
 * entries. disabled gives an empty, switched-off policy.
 */
package tacz.aos.config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Validated deny-by-default whitelist value type, independent of NeoForge's mutable config. */
public record EligibilityPolicy(boolean enabled, Set<String> gunIds, Map<String, ScopeRule> scopeRules) {
    public static final List<String> DEFAULT_GUNS = List.of("tacz:ai_awp", "tacz:m95", "tacz:m700",
        "tacz:m107", "tacz:kar98", "tacz:springfield1873");
    public static final List<String> DEFAULT_SCOPES = List.of(
        "tacz:scope_mk5hd|5,25,1.25", "tacz:scope_vudu|6.5,1.35",
        "tacz:scope_lpvo_1_6|6.25,1.25", "tacz:scope_standard_8x|4.5,10",
        "tacz:scope_1873_6x|6", "tacz:scope_98k|4.25");

    /**
     * Set.copyOf and Map.copyOf give unmodifiable copies and throw on null elements, so the stored
     * collections cannot change afterwards.
     */
    public EligibilityPolicy {
        gunIds = Set.copyOf(gunIds);
        scopeRules = Map.copyOf(scopeRules);
    }

    public static EligibilityPolicy parse(boolean enabled, List<? extends String> guns,
                                          List<? extends String> scopes) {
        // IDs are trimmed before the duplicate check, so " tacz:m95" and "tacz:m95" count as the
        // same gun.
        Set<String> ids = new HashSet<>();
        for (String entry : guns) {
            String id = entry.trim();
            ScopeRule.requireId(id);
            if (!ids.add(id)) throw new IllegalArgumentException("Duplicate gun ID: " + id);
        }

        Map<String, ScopeRule> rules = new HashMap<>();
        for (String entry : scopes) {
            ScopeRule rule = ScopeRule.parse(entry);
            // Duplicates are caught by parsed scope ID, so "tacz:scope_98k" and
            // "tacz:scope_98k|4.25" collide even though the strings differ.
            if (rules.putIfAbsent(rule.scopeId(), rule) != null) {
                throw new IllegalArgumentException("Duplicate scope rule: " + rule.scopeId());
            }
        }
        return new EligibilityPolicy(enabled, ids, rules);
    }

    /**
     * No gun IDs and no scope rules, with enabled set to false.
     */
    public static EligibilityPolicy disabled() { return new EligibilityPolicy(false, Set.of(), Map.of()); }
}
