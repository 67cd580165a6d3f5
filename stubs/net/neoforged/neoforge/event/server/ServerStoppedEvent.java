// Stand-in for NeoForge: net.neoforged.neoforge.event.server.ServerStoppedEvent, members the mod calls only.
package net.neoforged.neoforge.event.server;

public class ServerStoppedEvent {
}
