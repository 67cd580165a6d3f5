// Stand-in for NeoForge: net.neoforged.neoforge.event.level.LevelEvent, members the mod calls only.
package net.neoforged.neoforge.event.level;

public class LevelEvent {
}
