/*
 * Reports whether ParCool considers a player to be crawling. It resolves reflective handles once,
 * in a lazily loaded holder, then invokes them on each call. Each call gets the player's
 * Parkourability, looks up its crawl action by key and reads isDoing. Any lookup or call failure
 * sets a shared volatile flag and logs once; from then on every call returns false.
 */
package tacz.aos.compat.parcool;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

import tacz.aos.TaczArtOfSniping;

/**
 * Optional, fail-closed ParCool binding for client preview and server shooting.
 *
 * ParCool's crawl symbols differ between its known layouts, so they are
 * resolved once per JVM and the crawl action's {@code isDoing()} state is
 * consumed directly. If the installed API matches no known layout, this
 * integration reports inactive and disables itself once; TACZ crawling and
 * other integrations remain untouched.
 */
public final class ParCoolCompat {
    /**
     * This flag is set only by disable and is never cleared. It is read without locking on each
     * call.
     */
    private static volatile boolean failed;

    private ParCoolCompat() {
    }

    public static boolean isCrawling(Player player) {
        Access access = Holder.ACCESS;
        if (access == null || failed) return false;
        try {
            Object ability = access.ability().invoke(null, player);
            // A null Parkourability means the player is not crawling, and it does not disable the
            // integration.
            if (ability == null) return false;
            // The key is either the Crawl class or the CRAWL constant, depending on which layout
            // resolve matched.
            Object crawl = access.action().invoke(ability, access.crawlKey());
            return crawl != null && (boolean) access.isDoing().invoke(crawl);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
            return false;
        }
    }

    /**
     * The nested holder defers resolve until isCrawling first reads ACCESS. The mod check and
     * class lookups therefore happen once, on first use.
     */
    private static final class Holder {
        private static final Access ACCESS = resolve();
    }

    private record Access(Method ability, Method action, Object crawlKey, Method isDoing) {
    }

    private static Access resolve() {
        // If ParCool is not loaded, this returns null without setting the flag or logging.
        if (!ModList.get().isLoaded("parcool")) return null;
        try {
            Class<?> ability;
            try {
                ability = Class.forName("com.alrex.parcool.common.Parkourability");
            } catch (ClassNotFoundException legacy) {
                ability = Class.forName("com.alrex.parcool.common.attachment.common.Parkourability");
                Class<?> crawl = Class.forName("com.alrex.parcool.common.action.impl.Crawl");
                return new Access(ability.getMethod("get", Player.class),
                        ability.getMethod("get", Class.class),
                        crawl,
                        crawl.getMethod("isDoing"));
            }
            // In the other layout, actions are keyed by the static CRAWL entry and isDoing comes
            // from ContinuableAction.
            Class<?> entry = Class.forName("com.alrex.parcool.api.action.ActionEntry");
            Object crawl = Class.forName("com.alrex.parcool.common.action.ParCoolActions")
                    .getField("CRAWL")
                    .get(null);
            Method isDoing = Class.forName("com.alrex.parcool.api.action.ContinuableAction")
                    .getMethod("isDoing");
            return new Access(ability.getMethod("get", Player.class),
                    ability.getMethod("get", entry),
                    crawl,
                    isDoing);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
            return null;
        }
    }

    /**
     * The method is synchronized and checks the flag first, so concurrent failures produce only
     * one warning.
     */
    private static synchronized void disable(Throwable reason) {
        if (failed) return;
        failed = true;
        TaczArtOfSniping.LOGGER.warn("ParCool crawl API unavailable; disabling ParCool prone integration. TACZ crawling remains supported.", reason);
    }
}
