package tacz.aos.compat.tacz;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

import tacz.aos.compat.crawlondemand.CrawlOnDemandCompat;
import tacz.aos.compat.parcool.ParCoolCompat;
import tacz.aos.config.ServerConfig;

/**
 * Decides whether prone shooting removes launch spread.
 */
public final class GunSpread {
    private GunSpread() {
    }

    /** Whether this new bullet's launch spread should be zeroed because its allowed-gun shooter is prone. */
    public static boolean zeroWhileProne(Projectile projectile) {
        // Only a live, first-tick bullet owned by a player is considered.
        if(!(projectile instanceof EntityKineticBullet bullet) || bullet.tickCount != 0 || bullet.isRemoved()
                || !(bullet.getOwner() instanceof Player player)) return false;
        ServerConfig.Settings settings = ServerConfig.current();
        // Unavailable config, a disabled policy or a gun outside the allowed list keeps normal
        // spread.
        if(!settings.available() || !settings.policy().enabled()
                || !settings.policy().gunIds().contains(String.valueOf(bullet.getGunId()))) return false;
        // Any supported prone source counts: TACZ, ParCool or Crawl on Demand.
        return IGunOperator.fromLivingEntity(player).getDataHolder().isCrawling
                || ParCoolCompat.isCrawling(player)
                || CrawlOnDemandCompat.isCrawling(player);
    }
}
