// Stand-in for NeoForge: net.neoforged.neoforge.event.entity.player.PlayerEvent, members the mod calls only.
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent {
}
