/*
 * Asks the server ChunkMap about chunk tracking through a mixin accessor. viewDistance returns the
 * server view distance and does not use the player. isTracked passes the given x and z, two
 * coordinates of the player's SectionPos and that distance to a static ChunkMap check.
 */
package tacz.aos.scoping;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;

import tacz.aos.mixin.ChunkMapAccessor;

public final class NativeChunkTracking {
    private NativeChunkTracking() {
    }

    public static int viewDistance(ChunkMapAccessor map, ServerPlayer player) {
        return map.tacz_aos$serverViewDistance();
    }

    public static boolean isTracked(ChunkMapAccessor map, ServerPlayer player, int x, int z) {
        SectionPos section = player.m_8965_();
        return ChunkMap.m_200878_(x, z, section.m_123170_(), section.m_123222_(), map.tacz_aos$serverViewDistance());
    }
}
