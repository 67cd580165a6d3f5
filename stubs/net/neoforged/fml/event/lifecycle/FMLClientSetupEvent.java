// Stand-in for NeoForge: net.neoforged.fml.event.lifecycle.FMLClientSetupEvent, members the mod calls only.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
