// Stand-in for NeoForge: net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent, members the mod calls only.
package net.neoforged.neoforge.event;

public class BuildCreativeModeTabContentsEvent {
}
