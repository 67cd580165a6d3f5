// Stand-in for NeoForge: net.neoforged.fml.ModContainer, members the mod calls only.
package net.neoforged.fml;

public class ModContainer {
}
