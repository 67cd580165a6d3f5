// Stand-in for NeoForge: net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent, members the mod calls only.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
