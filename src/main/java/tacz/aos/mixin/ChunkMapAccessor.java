/*
 * Opens ChunkMap's private entity tracker map, its chunk-tracking check and its per-player view
 * distance to other mod code under tacz_aos$-prefixed names.
 */
package tacz.aos.mixin;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ChunkMap.class)
public interface ChunkMapAccessor {
    @Accessor("entityMap")
    Int2ObjectMap<?> tacz_aos$trackers();

    @Invoker("isChunkTracked")
    boolean tacz_aos$isChunkTracked(ServerPlayer player, int chunkX, int chunkZ);

    @Invoker("getPlayerViewDistance")
    int tacz_aos$viewDistance(ServerPlayer player);
}
