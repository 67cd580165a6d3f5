// Stand-in for Minecraft: net.minecraft.client.resources.model.BakedModel, render types and quads by side (null: unculled).
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BakedModel {
    private final List<RenderType> renderTypes;
    private final Map<Direction, List<BakedQuad>> quads;

    public BakedModel(List<RenderType> renderTypes, Map<Direction, List<BakedQuad>> quads) {
        this.renderTypes = renderTypes;
        this.quads = new HashMap<>(quads);
    }

    public List<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        return renderTypes;
    }

    /**
     * Quads come back only when the type is one of the model's render types, so a null type gives
     * none; NeoForge treats null as asking for all quads.
     */
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType type) {
        return renderTypes.contains(type) ? quads.getOrDefault(side, List.of()) : List.of();
    }
}
