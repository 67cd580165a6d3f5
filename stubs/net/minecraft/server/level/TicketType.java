// Stand-in for Minecraft: net.minecraft.server.level.TicketType, members the mod calls only.
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;

    private TicketType(String name, Comparator<T> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator);
    }

    int compare(T a, Object b) {
        @SuppressWarnings("unchecked") T other = (T) b;
        return comparator.compare(a, other);
    }

    @Override
    public String toString() { return name; }
}
