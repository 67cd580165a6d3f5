// Stand-in for NeoForge: net.neoforged.neoforge.event.tick.EntityTickEvent, members the mod calls only.
package net.neoforged.neoforge.event.tick;

public class EntityTickEvent {
}
