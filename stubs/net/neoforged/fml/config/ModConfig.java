// Stand-in for NeoForge: net.neoforged.fml.config.ModConfig, members the mod calls only.
package net.neoforged.fml.config;

public class ModConfig {
}
