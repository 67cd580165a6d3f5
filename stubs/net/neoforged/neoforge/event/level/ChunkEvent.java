// Stand-in for NeoForge: net.neoforged.neoforge.event.level.ChunkEvent, members the mod calls only.
package net.neoforged.neoforge.event.level;

public class ChunkEvent {
}
