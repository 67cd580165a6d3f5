// Stand-in for Minecraft: net.minecraft.server.level.ServerLevel, members the mod calls only.
package net.minecraft.server.level;

import net.neoforged.neoforge.event.EventHooks;
import net.minecraft.world.entity.player.Player;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerTickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final long seed;
    private final List<ParticleSend> sentParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerChunkCache getChunkSource() { return chunkSource; }
    @Override public ServerTickRateManager tickRateManager() { return server.tickRateManager(); }
    public long getSeed() { return seed; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) if (player.level() == this) players.add(player);
        return players;
    }

    public Entity getEntity(UUID id) { return getEntities().get(id); }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        chunkSource.chunkMap.addEntity(entity);
        return true;
    }

    public <T> boolean sendParticles(ServerPlayer player, T options, boolean longDistance, double x, double y, double z,
                                     int count, double xDist, double yDist, double zDist, double speed) {
        double range = longDistance ? 512.0 : 32.0;
        // The send is recorded in a list below instead of a packet going to the player.
        if (player.level() != this || player.distanceToSqr(x, y, z) >= range * range) return false;
        sentParticles.add(new ParticleSend(player, options, x, y, z, count));
        return true;
    }

    public List<ParticleSend> sentParticles() { return sentParticles; }

    public record ParticleSend(ServerPlayer player, Object options, double x, double y, double z, int count) {
    }

    public boolean isPositionEntityTicking(BlockPos pos) {
        return chunkSource.isEntityTicking(new ChunkPos(pos));
    }

    /** Advances time, then lets every entity in an entity-ticking chunk (players always) check despawn and tick. */
    public void tick() {
        // Time and entity ticks run even while the tick rate manager is frozen; the game skips
        // them then, except for players.
        setGameTime(getGameTime() + 1);
        setDayTime(getDayTime() + 1);
        chunkSource.tick();
        for (Entity entity : getEntities().getAll()) {
            // Passengers are ticked on their own here; the game ticks only entities without a
            // vehicle in this loop.
            if (entity.isRemoved() || !(entity instanceof Player || isPositionEntityTicking(entity.blockPosition()))) continue;
            entity.checkDespawn();
            if (entity.isRemoved()) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            if (!EventHooks.fireEntityTickPre(entity).isCanceled()) {
                entity.tick();
                EventHooks.fireEntityTickPost(entity);
            }
        }
    }
}
