// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RenderLevelStageEvent, members the mod calls only.
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent {
}
