// Stand-in for Crawl On Demand: me.talilon.minecraft.crawlondemand.platform.CrawlStateManager, which players crawl.
package me.talilon.minecraft.crawlondemand.platform;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;

public class CrawlStateManager {
    private static final Set<Player> CRAWLING = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static boolean isCrawling(Player player) { return CRAWLING.contains(player); }

    public static void setCrawling(Player player, boolean crawling) {
        if (crawling) CRAWLING.add(player);
        else CRAWLING.remove(player);
    }
}
