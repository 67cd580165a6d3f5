// Stand-in for NeoForge: net.neoforged.neoforge.event.entity.EntityJoinLevelEvent, members the mod calls only.
package net.neoforged.neoforge.event.entity;

public class EntityJoinLevelEvent {
}
