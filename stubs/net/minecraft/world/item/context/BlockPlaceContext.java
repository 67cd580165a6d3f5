// Stand-in for Minecraft: net.minecraft.world.item.context.BlockPlaceContext, members the mod calls only.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final BlockPos clickedPos;

    public BlockPlaceContext(Level level, Player player, BlockPos clickedPos) {
        this.level = level;
        this.player = player;
        this.clickedPos = clickedPos;
    }

    public Level getLevel() { return level; }
    public Player getPlayer() { return player; }
    /**
     * Returns the given position as is; Minecraft gives the neighbouring cell when the clicked
     * block cannot be replaced.
     */
    public BlockPos getClickedPos() { return clickedPos; }
}
