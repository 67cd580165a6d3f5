// Stand-in for NeoForge: net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent, members the mod calls only.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
