/*
 * Exposes the server's per-entity tracking entry so that other code can add or drop watching
 * players and read the tracking range.
 */
package tacz.aos.mixin;

import java.util.Set;

import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerPlayerConnection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public interface TrackedEntityAccessor {
	@Invoker("updatePlayer")
	void tacz_aos$updatePlayer(ServerPlayer player);

	@Invoker("removePlayer")
	void tacz_aos$removePlayer(ServerPlayer player);

	@Accessor("serverEntity")
	ServerEntity tacz_aos$serverEntity();

	/**
	 * This returns the live set of connections that currently see the entity.
	 */
	@Accessor("seenBy")
	Set<ServerPlayerConnection> tacz_aos$seenBy();

	@Invoker("getEffectiveRange")
	int tacz_aos$effectiveRange();
}
