// Stand-in for NeoForge: net.neoforged.neoforge.network.handling.IPayloadContext, members the mod calls only.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
