// Stand-in for Minecraft: net.minecraft.server.level.ServerChunkCache, a level's loaded chunks, tickets and chunk map.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerChunkCache extends ChunkSource {
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectMap<LevelChunk> saved = new Long2ObjectOpenHashMap<>();
    private final List<Ticket<?>> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    @Override
    public LevelChunk getChunkNow(int x, int z) { return chunks.get(ChunkPos.asLong(x, z)); }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        LevelChunk chunk = getChunkNow(x, z);
        if (chunk == null && load) {
            chunk = saved.remove(ChunkPos.asLong(x, z));
            if (chunk == null) chunk = new LevelChunk(level, new ChunkPos(x, z));
            chunks.put(ChunkPos.asLong(x, z), chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
        }
        return chunk;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value, boolean forceTicks) {
        // Chunks load at once inside this call in this stub; the game only raises ticket levels
        // and loads the chunks on later ticks.
        tickets.add(new Ticket<>(type, pos, ChunkLevel.FULL_CHUNK_LEVEL - radius, value, forceTicks));
        // Every chunk the ticket brings to FULL level or better is loaded.
        for (int x = pos.x - radius; x <= pos.x + radius; x++)
            for (int z = pos.z - radius; z <= pos.z + radius; z++) getChunk(x, z, ChunkStatus.FULL, true);
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value, boolean forceTicks) {
        int ticketLevel = ChunkLevel.FULL_CHUNK_LEVEL - radius;
        for (int i = 0; i < tickets.size(); i++) {
            Ticket<?> t = tickets.get(i);
            if (t.type == type && t.pos.equals(pos) && t.level == ticketLevel && t.forceTicks == forceTicks
                    && type.compare(value, t.value) == 0) {
                // Chunks unload inside this call here; in the game they leave on a later tick
                // after their level drops.
                tickets.remove(i);
                // Chunks no other ticket keeps at FULL level and no player sees are saved and unloaded.
                for (int x = pos.x - radius; x <= pos.x + radius; x++)
                    for (int z = pos.z - radius; z <= pos.z + radius; z++) {
                        ChunkPos at = new ChunkPos(x, z);
                        if (getTicketLevel(at) > ChunkLevel.FULL_CHUNK_LEVEL && !seenByPlayer(at) && chunks.containsKey(at.toLong())) {
                            saved.put(at.toLong(), chunks.remove(at.toLong()));
                            CompoundTag tag = new CompoundTag();
                            tag.putInt("xPos", x);
                            tag.putInt("zPos", z);
                            tag.putString("Status", "minecraft:full");
                            chunkMap.write(at, tag);
                        }
                    }
                return;
            }
        }
    }

    public int getTicketLevel(ChunkPos pos) {
        int best = ChunkLevel.MAX_LEVEL + 1;
        for (Ticket<?> t : tickets) {
            best = Math.min(best, t.level + Math.max(Math.abs(t.pos.x - pos.x), Math.abs(t.pos.z - pos.z)));
        }
        return best;
    }

    public boolean isEntityTicking(ChunkPos pos) {
        if (getChunkNow(pos.x, pos.z) == null) return false;
        // In this stub, a loaded chunk within any player's view distance counts as entity ticking;
        // the game bounds player-driven entity ticking by simulation distance.
        return getTicketLevel(pos) <= ChunkLevel.ENTITY_TICKING_LEVEL || seenByPlayer(pos);
    }

    private boolean seenByPlayer(ChunkPos pos) {
        for (ServerPlayer player : level.players()) {
            ChunkPos at = player.chunkPosition();
            if (Math.max(Math.abs(at.x - pos.x), Math.abs(at.z - pos.z)) <= chunkMap.getPlayerViewDistance(player)) return true;
        }
        return false;
    }

    public void tick() { chunkMap.tick(); }

    private record Ticket<T>(TicketType<T> type, ChunkPos pos, int level, T value, boolean forceTicks) {
    }
}
