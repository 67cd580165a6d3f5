// Stand-in for NeoForge: net.neoforged.neoforge.event.entity.living.LivingDropsEvent, members the mod calls only.
package net.neoforged.neoforge.event.entity.living;

public class LivingDropsEvent {
}
