// Stand-in for NeoForge: net.neoforged.neoforge.event.EventHooks, members the mod calls only.
package net.neoforged.neoforge.event;

public class EventHooks {
}
