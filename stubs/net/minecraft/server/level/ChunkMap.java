// Stand-in for Minecraft: net.minecraft.server.level.ChunkMap, members the mod calls only.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.ChunkStorage;

public class ChunkMap extends ChunkStorage {
    private final ServerLevel level;
    private final Int2ObjectMap<TrackedEntity> entityMap = new Int2ObjectOpenHashMap<>();
    private int serverViewDistance = 10;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }


    /**
     * Every player gets the fixed view distance of 10 chunks here; the game narrows it to the
     * distance the player's client asks for.
     */
    int getPlayerViewDistance(ServerPlayer player) { return serverViewDistance; }

    boolean isChunkTracked(ServerPlayer player, int x, int z) {
        ChunkPos at = player.chunkPosition();
        int distance = getPlayerViewDistance(player);
        // Tracking covers a square of chunks here, where the game tests a rounded, circle-like
        // area around the player.
        return player.level() == level && Math.abs(at.x - x) <= distance && Math.abs(at.z - z) <= distance;
    }

    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean onlyOnWatchDistanceEdge) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (!isChunkTracked(player, pos.x, pos.z)) continue;
            ChunkPos at = player.chunkPosition();
            if (!onlyOnWatchDistanceEdge || Math.max(Math.abs(at.x - pos.x), Math.abs(at.z - pos.z)) == getPlayerViewDistance(player)) {
                players.add(player);
            }
        }
        return players;
    }

    public void addEntity(Entity entity) {
        // Adding an id that is already tracked is silently ignored here; the game throws instead.
        if (!entityMap.containsKey(entity.getId())) {
            TrackedEntity tracker = new TrackedEntity(entity, entity.getType().clientTrackingRange() * 16);
            entityMap.put(entity.getId(), tracker);
            tracker.updatePlayers(level.players());
        }
    }

    public void removeEntity(Entity entity) {
        TrackedEntity tracker = entityMap.remove(entity.getId());
        if (tracker != null) tracker.broadcastRemoved();
        if (entity instanceof ServerPlayer player) entityMap.values().forEach(t -> t.removePlayer(player));
    }

    public void tick() {
        for (TrackedEntity tracker : new ArrayList<>(entityMap.values())) {
            if (tracker.entity.isRemoved()) removeEntity(tracker.entity);
            else tracker.updatePlayers(level.players());
        }
    }

    public class TrackedEntity {
        final ServerEntity serverEntity;
        final Entity entity;
        private final int range;
        final Set<ServerPlayerConnection> seenBy = Collections.newSetFromMap(new IdentityHashMap<>());

        TrackedEntity(Entity entity, int range) {
            this.entity = entity;
            this.range = range;
            this.serverEntity = new ServerEntity(level, entity);
        }

        void updatePlayers(List<ServerPlayer> players) {
            for (ServerPlayer player : players) updatePlayer(player);
        }

        public void updatePlayer(ServerPlayer player) {
            if (player == entity) return;
            double dx = player.getX() - entity.getX();
            double dz = player.getZ() - entity.getZ();
            double limit = Math.min(getEffectiveRange(), getPlayerViewDistance(player) * 16);
            ChunkPos chunk = entity.chunkPosition();
            boolean visible = dx * dx + dz * dz <= limit * limit && entity.broadcastToPlayer(player)
                    && isChunkTracked(player, chunk.x, chunk.z);
            if (visible) {
                if (seenBy.add(player.connection)) serverEntity.addPairing(player);
            } else if (seenBy.remove(player.connection)) {
                serverEntity.removePairing(player);
            }
        }

        public void removePlayer(ServerPlayer player) {
            if (seenBy.remove(player.connection)) serverEntity.removePairing(player);
        }

        void broadcastRemoved() {
            for (ServerPlayerConnection connection : List.copyOf(seenBy)) serverEntity.removePairing(connection.getPlayer());
            seenBy.clear();
        }

        /**
         * Only the entity's own range is used here; the game also takes the largest range among
         * the entity's passengers.
         */
        int getEffectiveRange() { return range; }
    }
}
