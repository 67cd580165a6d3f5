// Stand-in for NeoForge: net.neoforged.neoforge.registries.DeferredHolder, members the mod calls only.
package net.neoforged.neoforge.registries;

public class DeferredHolder<R, T extends R> {
}
