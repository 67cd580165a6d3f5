// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RenderGuiEvent, members the mod calls only.
package net.neoforged.neoforge.client.event;

public class RenderGuiEvent {
}
