// Stand-in for NeoForge: net.neoforged.fml.event.config.ModConfigEvent, members the mod calls only.
package net.neoforged.fml.event.config;

public class ModConfigEvent {
}
