package tacz.aos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.junit.jupiter.api.Test;

import standin.Fixture;
import tacz.aos.terrain.GeneratedChunks;
import tacz.aos.terrain.GeneratedChunks.State;

class ChunkIndexTest {
    /** Saves a chunk tag at column (x, 50) that names column (storedX, 50). */
    private static void store(ServerLevel level, int x, int storedX, String status) {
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

        // A chunk that loaded stays indexed FULL after it is gone from the chunk source.
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(new LevelChunk(level, new ChunkPos(40, 40))));
        assertEquals(State.FULL, chunks.state(level, 40, 40));

        store(level, 50, 50, "minecraft:full");
        store(level, 51, 51, "minecraft:features");
        store(level, 52, 52, "minecraft:full");
        store(level, 53, 99, "minecraft:full");
        for (int x = 50; x <= 54; x++) assertEquals(State.UNKNOWN, chunks.state(level, x, 50));
        Fixture.tick(server, 2);
        assertEquals(State.FULL, chunks.state(level, 50, 50));
        assertEquals(State.ABSENT, chunks.state(level, 51, 50));
        assertEquals(State.FULL, chunks.state(level, 52, 50));
        assertEquals(State.ABSENT, chunks.state(level, 53, 50), "stored position must match");
        assertEquals(State.ABSENT, chunks.state(level, 54, 50), "never stored");

        level.getWorldBorder().setSize(512);
        assertEquals(State.ABSENT, chunks.state(level, 50, 50));
    }
}
