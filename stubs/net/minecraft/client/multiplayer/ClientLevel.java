// Stand-in for Minecraft: net.minecraft.client.multiplayer.ClientLevel, the client's level with its chunks and ticking entities.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTickList;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    final EntityTickList tickingEntities = new EntityTickList();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public ClientChunkCache getChunkSource() { return chunkSource; }

    /** An entity added in a chunk the client holds is ticked by the game. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        ChunkPos pos = entity.chunkPosition();
        if (hasChunk(pos.x, pos.z)) tickingEntities.add(entity);
        return true;
    }

    public Iterable<Entity> entitiesForRendering() { return getEntities().getAll(); }
}
