/*
 * Checks how GeneratedChunks classifies chunk columns. A column loaded by a ticket stays FULL
 * after it unloads. A fresh instance reports UNKNOWN until ticks let it read storage. A stored
 * chunk counts FULL only if its status is full and its stored position matches the column. Any
 * column not wholly inside the world border is ABSENT, whatever else is known about it.
 */
package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Comparator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.terrain.GeneratedChunks;
import tacz.aos.terrain.GeneratedChunks.State;

class ChunkIndexTest {
    /** Saves a chunk tag at column (x, 50) that names column (storedX, 50). */
    private static void store(ServerLevel level, int x, int storedX, String status) {
        // The tag holds the position and status fields plus one unrelated key. It is written at
        // column (x, 50) so that xPos can disagree with where it is stored.
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", storedX);
        tag.putInt("zPos", 50);
        tag.putString("Status", status);
        tag.putString("Other", "ignored");
        level.getChunkSource().chunkMap.write(new ChunkPos(x, 50), tag);
    }

    @Test
    void j17ColumnsAreFullFromLoadsAndStoredChunkData() {
        MinecraftServer server = Fixture.server();
        ServerLevel level = server.overworld();
        GeneratedChunks chunks = GeneratedChunks.INSTANCE;

        // Chunks a ticket loads are indexed FULL; one saved and unloaded is found FULL in storage.
        TicketType<ChunkPos> type = TicketType.create("test", Comparator.comparingLong(ChunkPos::toLong));
        ChunkPos at = new ChunkPos(40, 40);
        // Adding and then removing a level-0 region ticket loads the chunk and lets it unload
        // again, which the next assertion confirms.
        level.getChunkSource().addRegionTicket(type, at, 0, at, false);
        level.getChunkSource().removeRegionTicket(type, at, 0, at, false);
        assertNull(level.getChunkSource().getChunkNow(40, 40));
        assertEquals(State.FULL, chunks.state(level, 40, 40));
        // A new instance has seen no loads, so it can only learn the column's state from stored
        // data during its ticks.
        GeneratedChunks restarted = new GeneratedChunks();
        assertEquals(State.UNKNOWN, restarted.state(level, 40, 40));
        for (int i = 0; i < 2; i++) restarted.tick(new ServerTickEvent.Pre(server));
        assertEquals(State.FULL, restarted.state(level, 40, 40));

        store(level, 50, 50, "minecraft:full");
        // Column 51 stops at features, so it must not count as generated.
        store(level, 51, 51, "minecraft:features");
        store(level, 52, 52, "minecraft:full");
        // Column 53 is stored with xPos 99, so its tag does not describe column 53.
        store(level, 53, 99, "minecraft:full");
        // Nothing is known before a tick; column 54 is included as a column never written at all.
        for (int x = 50; x <= 54; x++) assertEquals(State.UNKNOWN, chunks.state(level, x, 50));
        Fixture.tick(server, 2);
        assertEquals(State.FULL, chunks.state(level, 50, 50));
        assertEquals(State.ABSENT, chunks.state(level, 51, 50));
        assertEquals(State.FULL, chunks.state(level, 52, 50));
        assertEquals(State.ABSENT, chunks.state(level, 53, 50), "stored position must match");
        assertEquals(State.ABSENT, chunks.state(level, 54, 50), "never stored");

        // Column 15 straddles a 500-block border centred on 0; column 14 lies inside it.
        level.getWorldBorder().setSize(500);
        assertEquals(State.ABSENT, chunks.state(level, 50, 50));
        // With a size of 500 the border spans blocks -250 to 250. Column 15 covers blocks 240 to
        // 255 and crosses it, while column 14 covers 224 to 239. Column 50 (800 to 815) is ABSENT
        // despite being stored FULL, and column 14 stays UNKNOWN because it was never loaded or
        // stored.
        assertEquals(State.ABSENT, chunks.state(level, 15, 0));
        assertEquals(State.UNKNOWN, chunks.state(level, 14, 0));
    }
}
