/*
 * Exposes the player, or null, who should receive the power points a dying entity drops.
 */
package tacz.aos.loot;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public interface PowerPointLootOwner {
    @Nullable
    ServerPlayer tacz_aos$powerPointCollector();
}
