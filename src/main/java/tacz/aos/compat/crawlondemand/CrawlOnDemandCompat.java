package tacz.aos.compat.crawlondemand;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

import tacz.aos.TaczArtOfSniping;

/**
 * Optional, fail-closed Crawl on Demand integration.
 *
 * <p>If the mod is present, its state manager's public
 * {@code isCrawling(Player)} method is reflected once and consumed. If that
 * lookup or call fails, only this prone-state check disables itself.
 */
public final class CrawlOnDemandCompat {
    private static volatile boolean failed;

    private CrawlOnDemandCompat() {
    }

    public static boolean isCrawling(Player player) {
        Method access = Holder.ACCESS;
        // After any failed lookup or call, every later check returns false without retrying.
        if (access == null || failed) return false;
        try {
            return (boolean) access.invoke(null, player);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
            return false;
        }
    }

    /**
     * Holder defers lookup to the first isCrawling call; class initialisation makes it run once
     * per JVM and publishes the result to every thread.
     */
    private static final class Holder {
        private static final Method ACCESS = resolve();
    }

    private static Method resolve() {
        // Without the mod this returns null without setting failed or logging, so absence is
        // silent.
        if (!ModList.get().isLoaded("crawlondemand")) return null;
        try {
            return Class.forName("me.talilon.minecraft.crawlondemand.platform.CrawlStateManager")
                    .getMethod("isCrawling", Player.class);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
            return null;
        }
    }

    /**
     * Synchronized with the re-check so concurrent failures log only one warning.
     */
    private static synchronized void disable(Throwable reason) {
        if (failed) return;
        failed = true;
        TaczArtOfSniping.LOGGER.warn("Crawl on Demand API unavailable; disabling its prone integration. Other prone integrations remain supported.", reason);
    }
}
