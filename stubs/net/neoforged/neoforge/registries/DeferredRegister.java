// Stand-in for NeoForge: net.neoforged.neoforge.registries.DeferredRegister, members the mod calls only.
package net.neoforged.neoforge.registries;

public class DeferredRegister {
}
