// Stand-in for ParCool: com.alrex.parcool.common.attachment.common.Parkourability, a player's parkour actions.
package com.alrex.parcool.common.attachment.common;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.alrex.parcool.common.action.impl.Crawl;

import net.minecraft.world.entity.player.Player;

public class Parkourability {
    private static final Map<Player, Parkourability> PLAYERS = Collections.synchronizedMap(new WeakHashMap<>());
    private final Crawl crawl = new Crawl();

    public static Parkourability get(Player player) {
        return PLAYERS.computeIfAbsent(player, p -> new Parkourability());
    }

    /** The player's action of the given class (only crawling here), or null. */
    public <T> T get(Class<T> action) {
        return action.isInstance(crawl) ? action.cast(crawl) : null;
    }
}
