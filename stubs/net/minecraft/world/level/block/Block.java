// Stand-in for Minecraft: net.minecraft.world.level.block.Block, members the mod calls only.
package net.minecraft.world.level.block;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    private static final List<BlockState> BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        synchronized (BY_ID) {
            for (BlockState state : stateDefinition.getPossibleStates()) {
                IDS.put(state, BY_ID.size());
                BY_ID.add(state);
            }
        }
        registerDefaultState(stateDefinition.any());
    }

    /**
     * A state with no id gives -1 in this stub, where Minecraft gives 0.
     */
    public static int getId(BlockState state) {
        synchronized (BY_ID) {
            return state == null ? 0 : IDS.getOrDefault(state, -1);
        }
    }

    public static BlockState stateById(int id) {
        synchronized (BY_ID) {
            return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : Blocks.AIR.defaultBlockState();
        }
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() { return defaultState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    /**
     * A block without its own block item gives null in this stub, where Minecraft gives the air
     * item.
     */
    public Item asItem() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id != null && BuiltInRegistries.ITEM.get(id) instanceof BlockItem item && item.getBlock() == this ? item : null;
    }

    /** Spawns the drops of the block's loot table ({@code data/<ns>/loot_table/blocks/<path>.json}), or of its item if it has no table. */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        for (ItemStack stack : getDrops(state)) {
            // The item spawns exactly at the block centre; Minecraft adds a small random offset
            // and motion.
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }

    /**
     * Without a loot table this stub still drops the block's item, while Minecraft drops nothing.
     * Otherwise only plain item entries count, each once per roll: counts and functions, nested or
     * tag entries and non-constant rolls (taken as one) are ignored, and Minecraft applies them
     * all.
     */
    public static List<ItemStack> getDrops(BlockState state) {
        Block block = state.getBlock();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        List<ItemStack> drops = new ArrayList<>();
        InputStream in = id == null ? null : Block.class.getClassLoader()
                .getResourceAsStream("data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json");
        if (in == null) {
            if (block.asItem() != null) drops.add(new ItemStack(block.asItem()));
            return drops;
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject table = JsonParser.parseReader(reader).getAsJsonObject();
            if (!table.has("pools")) return drops;
            for (JsonElement p : table.getAsJsonArray("pools")) {
                JsonObject pool = p.getAsJsonObject();
                if (pool.has("conditions") && !passes(state, pool.getAsJsonArray("conditions"))) continue;
                int rolls = pool.has("rolls") && pool.get("rolls").isJsonPrimitive() ? pool.get("rolls").getAsInt() : 1;
                for (int roll = 0; roll < rolls; roll++)
                    for (JsonElement e : pool.getAsJsonArray("entries")) {
                        JsonObject entry = e.getAsJsonObject();
                        if (entry.has("conditions") && !passes(state, entry.getAsJsonArray("conditions"))) continue;
                        Item item = "minecraft:item".equals(entry.get("type").getAsString())
                                ? BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())) : null;
                        if (item != null) drops.add(new ItemStack(item));
                    }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read loot table of " + id, e);
        }
        return drops;
    }

    /** Block state conditions are checked against the state; other conditions (no explosion, no tool) pass. */
    private static boolean passes(BlockState state, Iterable<JsonElement> conditions) {
        for (JsonElement c : conditions) {
            JsonObject condition = c.getAsJsonObject();
            if (!"minecraft:block_state_property".equals(condition.get("condition").getAsString())) continue;
            if (condition.has("block") && !ResourceLocation.parse(condition.get("block").getAsString()).equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) return false;
            if (!condition.has("properties")) continue;
            for (Map.Entry<String, JsonElement> wanted : condition.getAsJsonObject("properties").entrySet()) {
                Property<?> property = state.getBlock().getStateDefinition().getProperties().stream()
                        .filter(pr -> pr.getName().equals(wanted.getKey())).findFirst().orElse(null);
                if (property == null || !valueName(state, property).equals(wanted.getValue().getAsString())) return false;
            }
        }
        return true;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
