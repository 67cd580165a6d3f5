// Stand-in for NeoForge: net.neoforged.neoforge.event.server.ServerStoppedEvent, members the mod calls only.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppedEvent extends Event {
}
