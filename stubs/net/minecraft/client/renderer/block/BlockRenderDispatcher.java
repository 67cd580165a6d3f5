// Stand-in for Minecraft: net.minecraft.client.renderer.block.BlockRenderDispatcher, block models by state.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private static final BakedModel MISSING = new BakedModel(List.of(), Map.of());
    public final Map<BlockState, BakedModel> models = new HashMap<>();

    /**
     * Unknown states get an empty model, whereas Minecraft's missing model has visible quads.
     */
    public BakedModel getBlockModel(BlockState state) {
        return models.getOrDefault(state, MISSING);
    }
}
