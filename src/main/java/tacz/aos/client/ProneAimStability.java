/*
 * Decides whether aim stability applies to the local player now: a living, non-spectator player in
 * first person through their own camera with no screen open, server settings available with the
 * policy enabled, a main-hand gun whose id the policy lists, and aiming while crawling as seen by
 * TACZ, ParCool or CrawlOnDemand.
 */
package tacz.aos.client;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import tacz.aos.compat.crawlondemand.CrawlOnDemandCompat;
import tacz.aos.compat.parcool.ParCoolCompat;
import tacz.aos.config.ServerConfig;

public final class ProneAimStability {
    private ProneAimStability() {}

    public static boolean active() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ServerConfig.Settings settings = ServerConfig.current();
        
        if (player == null || !player.isAlive() || player.isSpectator() || mc.screen != null
                || mc.getCameraEntity() != player || !mc.options.getCameraType().isFirstPerson() || !settings.available()
                || !settings.policy().enabled()) {
            return false;
        }
        
        ItemStack stack = player.getMainHandItem();
        IGun gun = IGun.getIGunOrNull(stack);
        // Gun ids are matched as strings, in the form their toString gives.
        if (gun == null || !settings.policy().gunIds().contains(gun.getGunId(stack).toString())) return false;
        
        IClientPlayerGunOperator operator = IClientPlayerGunOperator.fromLocalPlayer(player);
        return operator.isAim() && (operator.isCrawl() || ParCoolCompat.isCrawling(player) || CrawlOnDemandCompat.isCrawling(player));
    }
}
