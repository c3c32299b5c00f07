// Stand-in for Minecraft's TicketType: the kind of a chunk ticket, keyed by values of type T.
package net.minecraft.server.level;

import java.util.Comparator;

public final class TicketType<T> {
    private final String name;

    private TicketType(String name) { this.name = name; }

    /**
     * The comparator is ignored here; the game orders tickets with it.
     */
    public static <T> TicketType<T> create(String name, Comparator<? super T> comparator) { return new TicketType<>(name); }
    @Override public String toString() { return name; }
}
