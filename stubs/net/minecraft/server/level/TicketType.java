// Stand-in for Minecraft: net.minecraft.server.level.TicketType, members the mod calls only.
package net.minecraft.server.level;

public class TicketType<T> {
}
