// Stand-in for Minecraft: net.minecraft.client.renderer.texture.TextureManager, textures by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    /** An unknown location gets a new texture, as if loaded on first use. */
    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.computeIfAbsent(location, key -> new AbstractTexture());
    }
}
