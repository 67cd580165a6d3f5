/*
 * Builds a single NeoForge server config spec in a static initializer and republishes its values
 * as immutable record snapshots held in volatile fields. The loading and reloading handlers both
 * call reload, which ignores events for other specs and swaps in fresh snapshots section by
 * section. Humidity, wind, gun overrides and eligibility settings are each parsed inside their own
 * try block, so an IllegalArgumentException disables only that section and logs an error. The
 * unloading handler resets every snapshot to its fallback and clears the humidity field. Callers
 * read through the static accessors, so before the first load or after an unload they see the
 * fallbacks instead of config values.
 */
package tacz.aos.config;

import java.util.List;
import java.util.Map;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import tacz.aos.TaczArtOfSniping;
import tacz.aos.humidity.HumidityField;
import tacz.aos.humidity.HumiditySettings;
import tacz.aos.wind.WindSettings;

/**
 * A static-only holder: the spec is built once during class initialisation, and the snapshots
 * change only through the three event handlers.
 */
public final class ServerConfig {
    /**
     * Assigned at the end of the static block after every section has been pushed and popped. The
     * handlers compare it by identity to filter out events for other mods' configs.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Defines its own options on the shared builder before any other section. Its read() result
     * replaces the humidity snapshot on each reload.
     */
    private static final HumidityConfig HUMIDITY;
    /**
     * Stays DISABLED until a load succeeds. It falls back to DISABLED again on unload, or when
     * HumidityConfig.read throws IllegalArgumentException.
     */
    private static volatile HumiditySettings humidity = HumiditySettings.DISABLED;
    public static HumiditySettings humidity() { return humidity; }

    /**
     * Components follow the order of the occlusion section's options. The consumers' meaning of
     * each limit is given by the option comments in the static block.
     */
    public record Occlusion(boolean enabled, int radius, int cellsPerPlayer, int cellsPerTick, int maxSections,
                            int maxFaces, int refreshTicks, int sectionsPerPacket, int prefetchMargin,
                            int maxPrefetchMargin, int prefetchTicks, int retentionTicks) {}
    /**
     * Uses the same values as the spec defaults, field for field. Unlike most other snapshots,
     * occlusion therefore starts enabled before any config has loaded, and it returns to these
     * values on unload.
     */
    public static final Occlusion DEFAULT_OCCLUSION = new Occlusion(true, 96, 32_768, 131_072, 128,
            100_000, 10, 4, 8, 24, 12, 60);
    private static volatile Occlusion occlusion = DEFAULT_OCCLUSION;
    public static Occlusion occlusion() { return occlusion; }
    private static final ModConfigSpec.BooleanValue OCCLUSION_ENABLED;
    /**
     * Read only in reload, where they are copied into a new Occlusion record.
     */
    private static final ModConfigSpec.IntValue OCCLUSION_RADIUS, OCCLUSION_CELLS, OCCLUSION_GLOBAL,
            OCCLUSION_SECTIONS, OCCLUSION_FACES, OCCLUSION_REFRESH, OCCLUSION_PACKETS,
            OCCLUSION_PREFETCH, OCCLUSION_PREFETCH_MAX, OCCLUSION_LOOKAHEAD, OCCLUSION_RETAIN;

    /**
     * maxDistance is stored raw. The option comment says zero follows the sniping maximum, but
     * this class does not substitute a value for zero.
     */
    public record DistantGunshots(boolean enabled, double speed, int minDistance, int maxDistance,
                                  double volume) {}
    /**
     * Uses the spec defaults except that enabled is false. It is used before the first load and
     * again after unload.
     */
    private static final DistantGunshots SILENT_GUNSHOTS = new DistantGunshots(false, 343.0D, 128, 0, 0.65D);
    private static volatile DistantGunshots distantGunshots = SILENT_GUNSHOTS;
    public static DistantGunshots distantGunshots() { return distantGunshots; }
    private static final ModConfigSpec.BooleanValue DISTANT_SOUND;
    private static final ModConfigSpec.DoubleValue SOUND_SPEED;
    private static final ModConfigSpec.IntValue SOUND_MIN, SOUND_MAX;
    private static final ModConfigSpec.DoubleValue SOUND_VOLUME;

    private static final ModConfigSpec.BooleanValue WIND_ENABLED, WIND_WEATHER;
    private static final ModConfigSpec.LongValue WIND_SEED;
    /**
     * The three arrays are indexed by weather: 0 is clear, 1 is rain and 2 is thunder, matching
     * the section names pushed in the static loop.
     */
    private static final ModConfigSpec.IntValue[] WIND_PERIODS = new ModConfigSpec.IntValue[3];
    private static final ModConfigSpec.DoubleValue[] WIND_MEANS = new ModConfigSpec.DoubleValue[3];
    private static final ModConfigSpec.DoubleValue[] WIND_MAX = new ModConfigSpec.DoubleValue[3];
    private static volatile WindSettings wind = WindSettings.DISABLED;

    private static final ModConfigSpec.BooleanValue GUN_OVERRIDES_ENABLED;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> GUN_OVERRIDES;
    /**
     * Empty until a load parses the entries list. It is also empty when the list is switched off
     * or rejected.
     */
    private static volatile Map<String, GunPhysicsOverride> gunOverrides = Map.of();

    private static final ModConfigSpec.BooleanValue ENABLED;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> GUNS;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> SCOPES;
    private static final ModConfigSpec.IntValue MAX_DISTANCE, MAX_ENTITIES;
    private static final ModConfigSpec.BooleanValue DIAGNOSTICS;
    private static final ModConfigSpec.BooleanValue BALLISTICS;
    private static final ModConfigSpec.BooleanValue EXTEND_LIFETIME;
    private static final ModConfigSpec.IntValue BALLISTICS_DISTANCE, MAX_BULLETS, MAX_FLIGHT_TICKS;
    private static final ModConfigSpec.BooleanValue SCOPE_RENDERING;
    private static final ModConfigSpec.IntValue SCOPE_INTERVAL, SCOPE_CANDIDATES, SCOPE_TRACE_CELLS;

    private static final ModConfigSpec.BooleanValue ACTIVITY;
    private static final ModConfigSpec.IntValue ACTIVITY_RADIUS, ACTIVITY_STABLE, ACTIVITY_RETENTION,
            ACTIVITY_CHUNKS, ACTIVITY_DEPENDENCIES, ACTIVITY_REGIONS, ACTIVITY_PLAYER_REGIONS,
            ACTIVITY_STARTS, ACTIVITY_TIMEOUT, ACTIVITY_QUERIES;
    private static final ModConfigSpec.IntValue PREDICTION_INTERVAL, PREDICTION_ENTITY_CHECKS;
    private static final ModConfigSpec.DoubleValue PREDICTION_MILLIS;

    /**
     * Holds the resolved traveled-distance cap: reload has already replaced a zero
     * ballisticsDistance with limits.maxDistance.
     */
    public record Ballistics(boolean enabled, int maxDistance, int maxActiveBullets, int maxFlightTicks,
                             boolean extendLifetime) {
        /**
         * This shorter form sets extendLifetime to false, although the spec default is true.
         * UNAVAILABLE is built with it.
         */
        public Ballistics(boolean enabled, int maxDistance, int maxActiveBullets, int maxFlightTicks) {
            this(enabled, maxDistance, maxActiveBullets, maxFlightTicks, false);
        }
    }
    public record ScopeRendering(boolean enabled, int intervalTicks, int maxCandidates, int maxTraceCells) {}
    /**
     * Matches the scopeRendering spec defaults. UNAVAILABLE keeps it, so its enabled flag stays
     * true even when eligibility failed to load.
     */
    public static final ScopeRendering DEFAULT_SCOPE_RENDERING = new ScopeRendering(true, 4, 256, 65_536);
    public record Activity(boolean enabled, int radius, int stableTicks, int retentionTicks,
                           int maxFullChunks, int maxDependencyChunks, int maxRegions,
                           int startsPerSecond, int loadTimeoutTicks, int maxQueriesPerTick,
                           int maxRegionsPerPlayer) {
        /**
         * Fills maxRegionsPerPlayer with 2, which is the spec default.
         */
        public Activity(boolean enabled, int radius, int stableTicks, int retentionTicks,
                        int maxFullChunks, int maxDependencyChunks, int maxRegions,
                        int startsPerSecond, int loadTimeoutTicks, int maxQueriesPerTick) {
            this(enabled, radius, stableTicks, retentionTicks, maxFullChunks, maxDependencyChunks,
                    maxRegions, startsPerSecond, loadTimeoutTicks, maxQueriesPerTick, 2);
        }

        /**
         * Chains through the ten-argument form with maxQueriesPerTick 2, which then adds
         * maxRegionsPerPlayer 2.
         */
        public Activity(boolean enabled, int radius, int stableTicks, int retentionTicks,
                        int maxFullChunks, int maxDependencyChunks, int maxRegions,
                        int startsPerSecond, int loadTimeoutTicks) {
            this(enabled, radius, stableTicks, retentionTicks, maxFullChunks, maxDependencyChunks,
                    maxRegions, startsPerSecond, loadTimeoutTicks, 2);
        }
    }
    /**
     * Built with the nine-argument constructor, so it resolves to maxQueriesPerTick 2 and
     * maxRegionsPerPlayer 2. Every value matches the activity section's defaults.
     */
    public static final Activity DEFAULT_ACTIVITY = new Activity(true, 1, 3, 60, 196, 4_096, 4, 2, 100);
    public record Prediction(int intervalTicks, double maxMillisPerTick, int maxEntityChecks) {}
    public static final Prediction DEFAULT_PREDICTION = new Prediction(8, 4.0D, 8_192);
    /**
     * One immutable bundle per reload. available is true only when the eligibility policy and
     * nested records were built without an IllegalArgumentException.
     */
    public record Settings(boolean available, EligibilityPolicy policy, int maxDistance,
                           int maxTrackedEntities, boolean diagnostics, Ballistics ballistics,
                           ScopeRendering scopeRendering, Activity activity, Prediction prediction) {}
    /**
     * Fallback with a disabled eligibility policy and ballistics switched off. The distance,
     * entity and bullet numbers mirror the spec defaults, and extendLifetime is false via the
     * four-argument constructor.
     */
    private static final Settings UNAVAILABLE = new Settings(false, EligibilityPolicy.disabled(),
            1024, 32, false, new Ballistics(false, 1024, 128, 600), DEFAULT_SCOPE_RENDERING,
            DEFAULT_ACTIVITY, DEFAULT_PREDICTION);
    private static final ModConfigSpec.DoubleValue TARGET_SPEED;
    private static final ModConfigSpec.IntValue TARGET_INTERVAL, TARGET_NEW_REGION_INTERVAL,
            TARGET_CHECKS, TARGET_CONCURRENT, TARGET_QUEUE, TARGET_INDEX;
    public record Targeting(double stableDegreesPerSecond, int requestIntervalTicks, int checksPerSecond,
                            int concurrentChecks, int maxQueuedChecks, int maxIndexedChunks,
                            int newRegionIntervalTicks) {
        /**
         * Fills newRegionIntervalTicks with 10, which is the spec default.
         */
        public Targeting(double stableDegreesPerSecond, int requestIntervalTicks, int checksPerSecond,
                         int concurrentChecks, int maxQueuedChecks, int maxIndexedChunks) {
            this(stableDegreesPerSecond, requestIntervalTicks, checksPerSecond, concurrentChecks,
                    maxQueuedChecks, maxIndexedChunks, 10);
        }
    }
    /**
     * Matches the targeting spec defaults, including the 10 filled in by the six-argument
     * constructor. The snapshot starts here, not at a disabled value, and returns here on unload.
     */
    private static final Targeting DEFAULT_TARGETING = new Targeting(10.0D, 5, 512, 32, 4096, 131_072);
    private static volatile Targeting targeting = DEFAULT_TARGETING;
    public static Targeting targeting() { return targeting; }
    /**
     * Replaced as a whole record on each reload, so the sub-settings in one Settings object always
     * come from the same reload.
     */
    private static volatile Settings current = UNAVAILABLE;

    static {
        // Each push must be matched by a pop before build(). The push order here sets the section
        // layout of the generated config file.
        var builder = new ModConfigSpec.Builder();
        HUMIDITY = new HumidityConfig(builder);
        builder.comment("Shared temporary visual section masks. Missing initial coverage defers remote drawing; simulation continues.").push("occlusion");
        OCCLUSION_ENABLED = builder.define("enabled", true);
        OCCLUSION_RADIUS = builder.comment("Target-side coverage distance, clipped to the entity's 5x5 chunk neighbourhood; reads resident terrain only.").defineInRange("radius", 96, 16, 128);
        OCCLUSION_CELLS = builder.defineInRange("maxCellsPerPlayer", 32_768, 256, 262_144);
        OCCLUSION_GLOBAL = builder.defineInRange("maxCellsPerTick", 131_072, 256, 1_048_576);
        // The upper bound equals the default of 128, so this option can only be lowered.
        OCCLUSION_SECTIONS = builder.defineInRange("maxSectionsPerPlayer", 128, 8, 128);
        OCCLUSION_FACES = builder.comment("GPU mask face budget; exceeding it defers drawing instead of dropping cover.")
                .defineInRange("maxFacesPerFrame", 100_000, 4_096, 200_000);
        OCCLUSION_REFRESH = builder.defineInRange("refreshTicks", 10, 1, 100);
        OCCLUSION_PACKETS = builder.defineInRange("maxSectionsPerPacket", 4, 1, 8);
        OCCLUSION_PREFETCH = builder.comment("All-direction preparation margin in blocks; unfinished preparation never hides an entity.").defineInRange("prefetchMargin", 8, 2, 32);
        // The range may sit below prefetchMargin. reload stores the larger of the two, so this
        // option never shrinks the base margin.
        OCCLUSION_PREFETCH_MAX = builder.comment("Maximum all-direction preparation margin for fast movers; existing scan/section limits still apply.").defineInRange("maxPrefetchMargin", 24, 2, 48);
        OCCLUSION_LOOKAHEAD = builder.comment("Observed speed times this many ticks sizes preparation; does not predict direction or teleport paths.").defineInRange("prefetchTicks", 12, 1, 40);
        OCCLUSION_RETAIN = builder.comment("Keep unused visual sections briefly for reversals, within the same section budget; no chunk tickets.").defineInRange("retentionTicks", 60, 0, 200);
        builder.pop();
        builder.comment("Delayed distant gunfire for accepted AoS shots only. Nearby TACZ audio remains native.", "Distance/delay/volume use listener position at firing; no terrain occlusion or extra chunk loading.", "Both clients and server need this version. Restart the world/server after edits.").push("distantGunshots");
        DISTANT_SOUND = builder.define("enabled", true);
        // The unit is blocks per second. At the default 343, sound covers 686 blocks in 2 seconds,
        // which is 40 ticks at the assumed 20 ticks per second.
        SOUND_SPEED = builder.comment("Blocks per second, assuming 20 server ticks per second. 343 models temperate air.").defineInRange("speedOfSound", 343.0D, 100.0D, 2000.0D);
        SOUND_MIN = builder.comment("Below this distance, keep TACZ's immediate nearby gunfire.").defineInRange("minDistance", 128, 16, 16384);
        SOUND_MAX = builder.comment("Audible radius. Zero follows the configured maximum sniping distance.").defineInRange("maxDistance", 0, 0, 16384);
        SOUND_VOLUME = builder.comment("Overall gain before distance attenuation. Suppressed shots use another 0.2 multiplier.").defineInRange("volume", 0.65D, 0.0D, 1.0D);
        builder.pop();
        // This section nests one sub-section per weather inside "wind". The inner pops happen in
        // the loop, and the pop after the loop closes "wind".
        builder.comment("Global crosswind for ordinary TACZ kinetic bullets. HUD still requires an eligible scoped player near a rangefinder.", "Wind is shared per dimension, fixed per shot, absent in dimensions without skylight and ignored under water.", "Restart the world/server after edits so clients receive the same configuration.").push("wind");
        WIND_ENABLED = builder.define("enabled", true);
        WIND_WEATHER = builder.comment("Rain/thunder use their own speed distribution and interval; weather transitions may change wind immediately.").define("weatherEffects", true);
        // Accepts the full long range, so every salt value passes the spec. Zero is the default.
        WIND_SEED = builder.comment("Salt combined with world seed, game day, time slot and weather. Reopening scopes does not reroll wind.").defineInRange("seedSalt", 0L, Long.MIN_VALUE, Long.MAX_VALUE);
        var weatherNames = new String[] { "clear", "rain", "thunder" };
        // Creates clear, rain and thunder sub-sections that each hold periodTicks, meanSpeed and
        // maxSpeed. Their defaults come from WindSettings.DEFAULT.profile for the same index, and
        // they are stored in that array slot.
        for (int weather = 0; weather < 3; weather++) {
            var defaults = WindSettings.DEFAULT.profile(weather);
            builder.push(weatherNames[weather]);
            WIND_PERIODS[weather] = builder.comment("Ticks per time slot within each 24000-tick game day; the final slot may be shorter.").defineInRange("periodTicks", defaults.periodTicks(), 20, 24_000);
            // The range check alone does not keep meanSpeed at or below maxSpeed. A pair that
            // breaks this passes the spec and reaches the WindSettings constructor in reload.
            WIND_MEANS[weather] = builder.comment("Rayleigh mean before truncation, in blocks/second. Must not exceed maxSpeed. Zero means calm.").defineInRange("meanSpeed", defaults.meanSpeed(), 0.0D, 30.0D);
            WIND_MAX[weather] = builder.comment("Hard speed cap, in blocks/second; direction is uniform over 360 degrees.").defineInRange("maxSpeed", defaults.maxSpeed(), 0.0D, 30.0D);
            builder.pop();
        }
        builder.pop();
        builder.comment("Global TACZ projectile physics, independent of rangefinder, aiming and sniping whitelist.",
                "Restart the world/server after editing. Native TACZ spawn packets synchronize actual bullet physics.").push("gunOverrides");
        GUN_OVERRIDES_ENABLED = builder.define("enabled", true);
        // The element validator checks only that each entry is a String, and new entries start as
        // the empty string. The syntax and limits in the comment are checked later by
        // GunPhysicsOverride.parse during reload.
        GUN_OVERRIDES = builder.comment("gun_id|speed=meters/second|friction=fraction lost per tick at humidity.referenceRH.",
                        "Ordinary kinetic gravity is always 9.80665 blocks/s^2, with no gravity override or toggle.",
                        "Any TACZ gun-pack namespace is accepted. Omitted speed/friction keep their native base values.",
                        "Disabling this list does not disable fixed gravity or separately configured wind/humidity.",
                        "Speed is final muzzle speed, overriding TACZ's global speed multiplier and attachment speed changes.",
                        "Limits: speed (0,5120], friction [0,1); at most 1024 unique gun IDs.",
                        "Empty entries disables all overrides. Invalid entries reject the entire override list.")
                .defineListAllowEmpty("entries", GunPhysicsOverride.DEFAULTS, () -> "", value -> value instanceof String);
        builder.pop();
        builder.push("eligibility");
        ENABLED = builder.comment("Allow qualified shots to use the enabled sniping features.").define("enabled", true);
        // As with the other string lists, the spec checks only the element type.
        // EligibilityPolicy.parse interprets the gun and scope entries during reload.
        GUNS = builder
                .comment("Allowed TACZ gun IDs (namespace:path). Empty means no guns are allowed.",
                        "Also grants zero spread while TACZ or optional ParCool crawling, without needing a scope, ADS or rangefinder.",
                        "Prone zero spread follows eligibility.enabled; standing and non-player shots retain native spread.")
                .defineListAllowEmpty("guns", EligibilityPolicy.DEFAULT_GUNS, () -> "", value -> value instanceof String);
        SCOPES = builder
                .comment("Scope ID whitelist. Every aiming magnification is allowed within 3 blocks of a placed rangefinder.",
                        "Entries: scope_id or scope_id|ordered zoom levels (optional server fallback projection metadata).",
                        "Legacy scope_id|ordered zoom levels|allowed zooms entries remain readable; the last field is ignored.",
                        "Client rendering uses the actual gun-pack zoom/view data. Empty means no scopes are allowed.")
                .defineListAllowEmpty("scopeRules", EligibilityPolicy.DEFAULT_SCOPES, () -> "", value -> value instanceof String);
        builder.pop();
        builder.comment("Shared limits. Entity budget applies per scoped player.").push("limits");
        MAX_DISTANCE = builder.defineInRange("maxDistance", 1024, 16, 16384);
        MAX_ENTITIES = builder.defineInRange("maxTrackedEntities", 32, 1, 256);
        builder.pop();
        builder.comment("Scoped kinetic bullets collide only in retained target cores. Terrain/entities outside them are ignored.",
                "No corridor chunk loading or collision snapshots.").push("ballistics");
        BALLISTICS = builder.comment("Take over eligible ordinary kinetic bullets. Does not spawn native tracer entities.").define("enabled", true);
        // Zero means the ballistics cap equals limits.maxDistance. A positive value is combined
        // with that limit through Math.min in reload.
        BALLISTICS_DISTANCE = builder.comment("Maximum traveled path length. Zero follows limits.maxDistance; a positive value can only lower it.").defineInRange("maxDistance", 0, 0, 16384);
        MAX_BULLETS = builder.comment("Maximum active bullets per dimension. Excess shots retain native TACZ behavior.").defineInRange("maxActiveBullets", 128, 1, 1024);
        MAX_FLIGHT_TICKS = builder.comment("Hard flight duration cap. In-flight target-region leases use this same bounded deadline.").defineInRange("maxFlightTicks", 600, 1, 2400);
        EXTEND_LIFETIME = builder.comment("Allow eligible bullets to outlive TACZ's native lifetime up to maxFlightTicks.",
                "Speed, gravity, drag, damage falloff and the traveled-distance limit remain in force.")
                .define("extendLifetime", true);
        builder.pop();
        builder.comment("Additional entity tracking/rendering while near a rangefinder with an allowed gun/scope and aiming, at every zoom.",
                "All entity types may be displayed; activity controls bounded server-side target loading.").push("scopeRendering");
        SCOPE_RENDERING = builder.define("enabled", true);
        SCOPE_INTERVAL = builder.comment("Refresh subscriptions every N ticks; losing eligibility revokes them each tick.").defineInRange("intervalTicks", 4, 2, 20);
        SCOPE_CANDIDATES = builder.comment("Maximum entity candidates inspected per refresh and player.").defineInRange("maxCandidates", 256, 16, 2048);
        SCOPE_TRACE_CELLS = builder.comment("Maximum collision cells inspected per local impact prediction.").defineInRange("maxTraceCells", 65_536, 1024, 1_048_576);
        builder.pop();
        builder.comment("Temporary real simulation around known scope targets; shared server-wide budgets.",
                "Sight line and target loading halo must consist of fully generated chunks; only generation metadata is read.").push("activity");
        ACTIVITY = builder.define("enabled", true);
        // Allowed values are 0 to 2 chunks. The comment's example is radius 1, which gives a 3x3
        // entity-ticking core inside a 7x7 FULL footprint.
        ACTIVITY_RADIUS = builder.comment("Entity-ticking core radius in chunks; 1 means 3x3 core and 7x7 FULL footprint.").defineInRange("radius", 1, 0, 2);
        ACTIVITY_STABLE = builder.comment("Consecutive slow-aim server ticks before requesting terrain; 20 ticks = 1 second at normal TPS.").defineInRange("stableTicks", 3, 2, 100);
        ACTIVITY_RETENTION = builder.comment("Scope release grace. Accepted in-flight bullets can retain their target regions beyond this grace.").defineInRange("retentionTicks", 60, 1, 200);
        ACTIVITY_CHUNKS = builder.comment("Union of reserved FULL chunk footprints, including loading regions, release grace and in-flight shots.").defineInRange("maxFullChunks", 196, 25, 2048);
        ACTIVITY_DEPENDENCIES = builder.comment("Additional conservative budget for the entire ticket dependency footprint (including FULL chunks).").defineInRange("maxDependencyChunks", 4096, 256, 16_384);
        ACTIVITY_REGIONS = builder.comment("Server-wide region limit, including release grace and in-flight shots.").defineInRange("maxRegions", 4, 1, 32);
        ACTIVITY_PLAYER_REGIONS = builder.comment("Per-player region limit, including shared regions, release grace and in-flight shots. Global budgets still apply.").defineInRange("maxRegionsPerPlayer", 2, 1, 32);
        ACTIVITY_STARTS = builder.comment("Maximum new regions admitted in any rolling 20 server ticks.").defineInRange("startsPerSecond", 2, 1, 20);
        ACTIVITY_TIMEOUT = builder.comment("Release tickets if the entire core does not become entity-ticking before this deadline.").defineInRange("loadTimeoutTicks", 100, 20, 600);
        ACTIVITY_QUERIES = builder.comment("Server-wide ballistic impact predictions per tick, in addition to the entity visibility budget.").defineInRange("maxQueriesPerTick", 2, 1, 16);
        builder.pop();
        builder.comment("TACZ mean-trajectory prediction renews existing target regions on local impact.",
                "Only retained target cores participate in collision. Unsupported firing scripts skip prediction.").push("prediction");
        // Ticks between predictions per player. The option comment rounds this up to the next
        // subscription refresh.
        PREDICTION_INTERVAL = builder.comment("Minimum ticks between predictions per player, rounded up to a subscription refresh.").defineInRange("intervalTicks", 8, 2, 20);
        PREDICTION_MILLIS = builder.comment("Soft server-wide prediction budget per tick; checked every 64 collision lookups.",
                "Exhausted predictions do not admit targets. Actual bullet simulation has its own budgets.").defineInRange("maxMillisPerTick", 4.0D, 0.25D, 10.0D);
        PREDICTION_ENTITY_CHECKS = builder.defineInRange("maxEntityChecks", 8_192, 256, 65_536);
        builder.pop();
        builder.comment("Stable reticle requests and asynchronous generated-chunk metadata checks. No block snapshots.").push("targeting");
        // Smoothed aim speed in degrees per second. The option comment says stable aim uses 25%
        // hysteresis.
        TARGET_SPEED = builder.comment("Smoothed angular speed threshold in degrees/second; stable aim has 25% hysteresis.").defineInRange("stableDegreesPerSecond", 10.0D, 0.1D, 180.0D);
        TARGET_INTERVAL = builder.comment("Minimum ticks between all target checks per player, including unknown paths and rejected requests.",
                        "Persists across unscoping. Only the latest current aim is checked; no old target queue.")
                .defineInRange("requestIntervalTicks", 5, 2, 40);
        // Zero turns off only this per-player cooldown for new regions. The general
        // requestIntervalTicks spacing still applies.
        TARGET_NEW_REGION_INTERVAL = builder.comment("Minimum ticks between successfully starting new regions per player; 10 ticks = 0.5 seconds at normal TPS.",
                        "First request has no extra delay. Renewing or sharing an existing region bypasses this interval.",
                        "Persists across unscoping and dimension changes. Zero disables only this additional cooldown.")
                .defineInRange("newRegionIntervalTicks", 10, 0, 200);
        TARGET_CHECKS = builder.defineInRange("checksPerSecond", 512, 16, 4096);
        TARGET_CONCURRENT = builder.defineInRange("concurrentChecks", 32, 1, 128);
        TARGET_QUEUE = builder.defineInRange("maxQueuedChecks", 4096, 256, 16_384);
        TARGET_INDEX = builder.defineInRange("maxIndexedChunks", 131_072, 1024, 1_048_576);
        builder.pop();
        builder.push("diagnostics");
        DIAGNOSTICS = builder.comment("Log eligibility changes, bullet parameters, takeover and termination reasons.").define("enabled", false);
        builder.pop();
        // Built last, so every option defined above is part of the spec.
        SPEC = builder.build();
    }

    private ServerConfig() {}

    /**
     * Readers should fetch this once and use fields from that one object. Calling it again later
     * may return a different record if a reload happened in between.
     */
    public static Settings current() {
        return current;
    }

    public static WindSettings wind() {
        return wind;
    }

    /**
     * Reads the live spec values for one weather index, 0 to 2; any other index is out of bounds
     * for the arrays. Any check of the three values is left to the WindSettings constructor.
     */
    private static WindSettings.Profile windProfile(int weather) {
        return new WindSettings.Profile(
                WIND_PERIODS[weather].get(), WIND_MEANS[weather].get(), WIND_MAX[weather].get());
    }

    public static Map<String, GunPhysicsOverride> gunOverrides() {
        return gunOverrides;
    }

    /**
     * Load and reload share one path, so the first load and each later edit build snapshots the
     * same way.
     */
    public static void onLoad(ModConfigEvent.Loading event) {
        reload(event);
    }

    public static void onReload(ModConfigEvent.Reloading event) {
        reload(event);
    }

    /**
     * Acts only on this mod's spec. It puts every snapshot back to its fallback and calls
     * HumidityField.clear(), so nothing derived from the unloaded config stays published.
     */
    public static void onUnload(ModConfigEvent.Unloading event) {
        if (event.getConfig().getSpec() == SPEC) {
            current = UNAVAILABLE;
            distantGunshots = SILENT_GUNSHOTS;
            wind = WindSettings.DISABLED;
            humidity = HumiditySettings.DISABLED;
            HumidityField.clear();
            gunOverrides = Map.of();
            targeting = DEFAULT_TARGETING;
            occlusion = DEFAULT_OCCLUSION;
        }
    }

    /**
     * The spec check comes first so events for other configs change nothing. The humidity, wind,
     * gun-override and eligibility steps each catch IllegalArgumentException on their own, so one
     * bad section does not block the sections after it.
     */
    private static void reload(ModConfigEvent event) {
        if (event.getConfig().getSpec() != SPEC) return;
        try {
            humidity = HUMIDITY.read();
        } catch (IllegalArgumentException exception) {
            humidity = HumiditySettings.DISABLED;
            TaczArtOfSniping.LOGGER.error("Invalid humidity config; humidity disabled: {}", exception.getMessage());
        }
        // Occlusion, distant gunshots and targeting are built directly from the spec values,
        // without a catch. Their options are checked only by the ranges defined above.
        occlusion = new Occlusion(OCCLUSION_ENABLED.get(), OCCLUSION_RADIUS.get(), OCCLUSION_CELLS.get(),
                OCCLUSION_GLOBAL.get(), OCCLUSION_SECTIONS.get(), OCCLUSION_FACES.get(),
                OCCLUSION_REFRESH.get(), OCCLUSION_PACKETS.get(), OCCLUSION_PREFETCH.get(),
                Math.max(OCCLUSION_PREFETCH.get(), OCCLUSION_PREFETCH_MAX.get()),
                OCCLUSION_LOOKAHEAD.get(), OCCLUSION_RETAIN.get());
        distantGunshots = new DistantGunshots(DISTANT_SOUND.get(), SOUND_SPEED.get(), SOUND_MIN.get(),
                SOUND_MAX.get(), SOUND_VOLUME.get());
        targeting = new Targeting(TARGET_SPEED.get(), TARGET_INTERVAL.get(), TARGET_CHECKS.get(),
                TARGET_CONCURRENT.get(), TARGET_QUEUE.get(), TARGET_INDEX.get(),
                TARGET_NEW_REGION_INTERVAL.get());
        try {
            // Wind profiles are read in clear, rain, thunder order, matching indices 0, 1 and 2.
            // If the constructor throws IllegalArgumentException, wind falls back to DISABLED and
            // the message is logged.
            wind = new WindSettings(WIND_ENABLED.get(), WIND_WEATHER.get(), WIND_SEED.get(),
                    windProfile(0), windProfile(1), windProfile(2));
        } catch (IllegalArgumentException exception) {
            wind = WindSettings.DISABLED;
            TaczArtOfSniping.LOGGER.error("Invalid wind config; wind disabled: {}", exception.getMessage());
        }
        try {
            // When the toggle is off, the list is not parsed at all, so invalid entries produce no
            // error until overrides are enabled again. A thrown IllegalArgumentException empties
            // the whole map.
            gunOverrides = GUN_OVERRIDES_ENABLED.get() ? GunPhysicsOverride.parse(GUN_OVERRIDES.get()) : Map.of();
        } catch (IllegalArgumentException exception) {
            gunOverrides = Map.of();
            TaczArtOfSniping.LOGGER.error("Invalid gunOverrides config; physics overrides disabled: {}",
                    exception.getMessage());
        }
        try {
            // The ballistics distance resolves like this: with limits 1024, a value of 0 gives
            // 1024, 2000 gives 1024, and 500 gives 500. If parsing throws
            // IllegalArgumentException, every value read here, including ballistics, rendering,
            // activity and prediction, is replaced by the UNAVAILABLE fallback.
            current = new Settings(true, EligibilityPolicy.parse(ENABLED.get(), GUNS.get(), SCOPES.get()),
                    MAX_DISTANCE.get(), MAX_ENTITIES.get(), DIAGNOSTICS.get(),
                    new Ballistics(BALLISTICS.get(), BALLISTICS_DISTANCE.get() == 0
                            ? MAX_DISTANCE.get() : Math.min(MAX_DISTANCE.get(), BALLISTICS_DISTANCE.get()),
                            MAX_BULLETS.get(), MAX_FLIGHT_TICKS.get(), EXTEND_LIFETIME.get()),
                    new ScopeRendering(SCOPE_RENDERING.get(), SCOPE_INTERVAL.get(), SCOPE_CANDIDATES.get(), SCOPE_TRACE_CELLS.get()),
                    new Activity(ACTIVITY.get(), ACTIVITY_RADIUS.get(), ACTIVITY_STABLE.get(), ACTIVITY_RETENTION.get(),
                            ACTIVITY_CHUNKS.get(), ACTIVITY_DEPENDENCIES.get(), ACTIVITY_REGIONS.get(),
                            ACTIVITY_STARTS.get(), ACTIVITY_TIMEOUT.get(), ACTIVITY_QUERIES.get(),
                            ACTIVITY_PLAYER_REGIONS.get()),
                    new Prediction(PREDICTION_INTERVAL.get(), PREDICTION_MILLIS.get(), PREDICTION_ENTITY_CHECKS.get()));
        } catch (IllegalArgumentException exception) {
            current = UNAVAILABLE;
            TaczArtOfSniping.LOGGER.error("Invalid sniping eligibility config; eligibility disabled: {}", exception.getMessage());
        }
    }
}
