// Stand-in for Minecraft: net.minecraft.client.renderer.LevelRenderer, the set of compiled sections.
package net.minecraft.client.renderer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public class LevelRenderer {
    /** SectionPos.asLong keys of the sections that have compiled geometry. */
    public final Set<Long> compiledSections = new HashSet<>();

    public boolean isSectionCompiled(BlockPos pos) {
        return compiledSections.contains(SectionPos.asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4));
    }
}
