// Stand-in for Minecraft: net.minecraft.world.level.Level: chunks of block states, entities, time, weather and border of one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    private static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "the_end"));
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final LevelEntityGetter<Entity> entityGetter = new Entities();
    private final WorldBorder worldBorder = new WorldBorder();
    private final TickRateManager tickRateManager = new TickRateManager();
    private long gameTime;
    private long dayTime;
    private float rainLevel;
    private float thunderLevel;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, dimension == NETHER || dimension == END ? new DimensionType(false, 0, 256) : new DimensionType(true, -64, 384), isClientSide);
    }

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
    }

    public abstract ChunkSource getChunkSource();

    public MinecraftServer getServer() { return null; }

    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionType; }
    public boolean isClientSide() { return isClientSide; }
    /**
     * Always the empty registry access in this stub, unlike Minecraft, where it returns the
     * registries the level was created with.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public TickRateManager tickRateManager() { return tickRateManager; }
    public WorldBorder getWorldBorder() { return worldBorder; }

    public int getHeight() { return dimensionType.height(); }
    public int getMinBuildHeight() { return dimensionType.minY(); }

    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }

    public void setRainLevel(float level) { rainLevel = Math.max(0.0F, Math.min(1.0F, level)); }
    public void setThunderLevel(float level) { thunderLevel = Math.max(0.0F, Math.min(1.0F, level)); }
    public boolean isRaining() { return rainLevel > 0.2F; }
    public boolean isThundering() { return thunderLevel * rainLevel > 0.9F; }

    public boolean hasChunk(int x, int z) { return getChunkSource().hasChunk(x, z); }

    /** The chunk at chunk coordinates x, z, made (empty) if it is not loaded yet. */
    public LevelChunk getChunk(int x, int z) { return getChunkSource().getChunk(x, z, true); }

    /**
     * Outside the build height this stub gives plain air, where Minecraft gives void air.
     */
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = isOutsideBuildHeight(pos) ? null : getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = isOutsideBuildHeight(pos) ? null : getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk != null) chunk.removeBlockEntity(pos);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /** Stores the state, runs the old block's onRemove and the new one's onPlace, then lets the six neighbours update their shapes. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = chunk.setBlockState(pos, state, moved);
        if (old == null) return false;
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        if (state.getBlock() instanceof EntityBlock entityBlock && (!old.is(state.getBlock()) || chunk.getBlockEntity(pos) == null)) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                chunk.setBlockEntity(blockEntity);
            }
        } else if (chunk.getBlockEntity(pos) != null && state.hasBlockEntity()) {
            chunk.getBlockEntity(pos).setBlockState(state);
        }
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        // UPDATE_CLIENTS and UPDATE_NEIGHBORS change nothing in this stub: nothing is sent to
        // clients and no neighbour gets neighborChanged, both of which Minecraft does; only this
        // shape pass reaches the neighbours.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int neighbourFlags = flags & ~Block.UPDATE_NEIGHBORS;
            for (Direction direction : Direction.values()) {
                BlockPos neighbourPos = pos.relative(direction);
                BlockState neighbour = getBlockState(neighbourPos);
                BlockState updated = neighbour.updateShape(direction.getOpposite(), state, this, neighbourPos, pos);
                if (updated == neighbour) continue;
                if (updated.isAir() && !isClientSide) {
                    destroyBlock(neighbourPos, (neighbourFlags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft - 1);
                } else {
                    setBlock(neighbourPos, updated, neighbourFlags, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, 512);
    }

    /**
     * The block always becomes air in this stub, while Minecraft puts back the block of its fluid
     * state, so a waterlogged block leaves water; Minecraft also plays the break effects and
     * passes the block entity and breaker on to the drops, which this stub does not.
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && !isClientSide) Block.dropResources(state, this, pos);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    /** Sky light is 15 above the highest full collision block of the column in a dimension with sky light, else 0; block light is 0. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK || !dimensionType.hasSkyLight()) return 0;
        LevelChunk chunk = getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) return 15;
        for (int y = getMaxBuildHeight() - 1; y > pos.getY(); y--) {
            BlockPos above = new BlockPos(pos.getX(), y, pos.getZ());
            if (chunk.getBlockState(above).getCollisionShape(this, above).toAabbs().equals(Shapes.block().toAabbs())) return 0;
        }
        return 15;
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        entity.onAddedToLevel();
        return true;
    }

    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public LevelEntityGetter<Entity> getEntities() { return entityGetter; }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : live()) if (entity instanceof Player player) players.add(player);
        return players;
    }

    /** The entities still in the level; removed ones are dropped from storage here. */
    private List<Entity> live() {
        List<Entity> live = new ArrayList<>();
        for (var it = entities.values().iterator(); it.hasNext(); ) {
            Entity entity = it.next();
            if (entity.isRemoved()) {
                it.remove();
                entity.onRemovedFromLevel();
            } else {
                live.add(entity);
            }
        }
        return live;
    }

    private class Entities implements LevelEntityGetter<Entity> {
        public Entity get(UUID uuid) {
            for (Entity entity : live()) if (entity.getUUID().equals(uuid)) return entity;
            return null;
        }

        public Iterable<Entity> getAll() { return live(); }

        public <U extends Entity> void get(EntityTypeTest<Entity, U> test, AABB bounds, AbortableIterationConsumer<U> consumer) {
            for (Entity entity : live()) {
                U match = test.tryCast(entity);
                if (match != null && entity.getBoundingBox().intersects(bounds) && consumer.accept(match).shouldAbort()) return;
            }
        }
    }
}
