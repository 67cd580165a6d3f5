// Stand-in for NeoForge: net.neoforged.neoforge.common.ModConfigSpec, members the mod calls only.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
}
