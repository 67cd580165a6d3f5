// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RegisterShadersEvent, members the mod calls only.
package net.neoforged.neoforge.client.event;

public class RegisterShadersEvent {
}
