// Stand-in for NeoForge: net.neoforged.neoforge.common.NeoForge, members the mod calls only.
package net.neoforged.neoforge.common;

public class NeoForge {
}
