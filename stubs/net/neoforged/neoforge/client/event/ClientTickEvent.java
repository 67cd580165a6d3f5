// Stand-in for NeoForge: net.neoforged.neoforge.client.event.ClientTickEvent, members the mod calls only.
package net.neoforged.neoforge.client.event;

public class ClientTickEvent {
}
