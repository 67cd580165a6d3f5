// Stand-in for NeoForge: net.neoforged.neoforge.event.RegisterCommandsEvent, members the mod calls only.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent {
}
