/*
 * Supplies each server level's current relative humidity and the matching air-density ratio. One
 * State per level is cached in a WeakHashMap, so entries go away with unreferenced levels. current
 * returns the cached Sample when the settings, game tick, day time and weather all match.
 * Otherwise it asks HumidityModel for the target and eases toward it over transitionTicks after a
 * weather change. Levels without skylight, or with humidity off, get a fixed sample and lose their
 * state; clear drops every level's state.
 */
package tacz.aos.humidity;

import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

import tacz.aos.config.ServerConfig;

/** Server-side, time-varying relative-humidity field, tracked per level. */
public final class HumidityField {
    public record Sample(boolean enabled, double percent, double densityRatio) {}

    private static final Sample DISABLED = new Sample(false, 0.0, 1.0);
    private static final WeakHashMap<ServerLevel, State> STATES = new WeakHashMap<>();

    private static final class State {
        HumiditySettings settings;
        /**
         * tick starts at Long.MIN_VALUE and settings at null, so the first call misses the cache
         * and takes the jump-to-target branch.
         */
        long tick = Long.MIN_VALUE, time, weatherStart;
        int weather;
        double weatherFrom;
        Sample sample;
    }

    private HumidityField() {}

    public static Sample current(ServerLevel level) {
        HumiditySettings settings = ServerConfig.humidity();
        // The disabled sample's density ratio of 1.0 makes HumidityModel.friction return its input
        // unchanged.
        if (!settings.enabled() || !level.dimensionType().hasSkyLight()) {
            STATES.remove(level);
            return DISABLED;
        }
        // 0 = clear, 1 = rain, 2 = thunder
        int weather = !settings.weatherEffects() ? 0 : level.isThundering() ? 2
                : level.isRaining() ? 1 : 0;
        long gameTick = level.getGameTime(), dayTime = level.getDayTime();
        State state = STATES.computeIfAbsent(level, ignored -> new State());
        // Repeated calls within one tick get the same Sample object back.
        if (settings.equals(state.settings) && state.tick == gameTick && state.time == dayTime
                && state.weather == weather) return state.sample;

        // The dimension id's hash fills the upper 32 bits, so two dimensions of one world get
        // different humidity sequences.
        long seed = level.getSeed() ^ ((long) level.dimension().location().toString().hashCode() << 32);
        double target = HumidityModel.sample(seed, dayTime, weather, settings);
        if (!settings.equals(state.settings) || gameTick < state.tick) {
            // Settings changed or time went backwards: jump straight to the target.
            state.weatherStart = gameTick - settings.transitionTicks();
            state.weatherFrom = target;
        } else if (state.weather != weather) {
            // Weather changed: blend from the last sampled humidity.
            state.weatherStart = gameTick;
            // state.sample is set here, because this branch needs settings equal to the stored
            // ones, which only a completed earlier call leaves behind.
            state.weatherFrom = state.sample.percent();
        }
        // With 200 transition ticks and rain begun 50 ticks ago, progress is 0.25 and smoothstep
        // moves 0.15625 of the way to the target.
        double rh = settings.transitionTicks() == 0 ? target : HumidityModel.blend(state.weatherFrom, target,
                (gameTick - state.weatherStart) / (double) settings.transitionTicks());
        state.settings = settings;
        state.tick = gameTick;
        state.time = dayTime;
        state.weather = weather;
        return state.sample = new Sample(true, rh, HumidityModel.densityRatio(rh, settings));
    }

    public static void clear() {
        STATES.clear();
    }
}
