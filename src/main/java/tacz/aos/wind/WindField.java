/*
 * Returns the wind for a server level and caches one result per level. The cached value is reused
 * until the settings, day, time slot or weather differ, and only then is WindModel sampled again.
 */
package tacz.aos.wind;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

import tacz.aos.config.ServerConfig;

public final class WindField {
    private record Cached(WindSettings settings, long day, long slot, int weather, WindVector vector) {}
    private static final Map<ServerLevel, Cached> CACHE = new WeakHashMap<>();
    private WindField() {}
    public static WindVector current(ServerLevel level) {
        WindSettings settings = ServerConfig.wind();
        if (!settings.enabled() || !level.dimensionType().hasSkyLight())
            return WindVector.ZERO;
        // Thunder is tested before rain so it wins. Codes 0, 1 and 2 select the clear, rain and
        // thunder profiles.
        int weather = !settings.weatherEffects() ? 0 : level.isThundering() ? 2 : level.isRaining() ? 1 : 0;
        long time = level.getDayTime();
        long day = Math.floorDiv(time, 24_000L);
        // Slot counts whole profile periods elapsed in the day. For example, a 4000-tick period at
        // time 10000 gives slot 2.
        long slot = Math.floorMod(time, 24_000L) / settings.profile(weather).periodTicks();
        Cached cached = CACHE.get(level);
        if (cached != null && cached.settings.equals(settings) && cached.day == day && cached.slot == slot && cached.weather == weather)
            return cached.vector;
        WindVector vector = WindModel.sample(level.getSeed(), time, weather, settings);
        CACHE.put(level, new Cached(settings, day, slot, weather, vector));
        return vector;
    }
}
