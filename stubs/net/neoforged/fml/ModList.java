// Stand-in for NeoForge: net.neoforged.fml.ModList, members the mod calls only.
package net.neoforged.fml;

public class ModList {
}
