// Stand-in for TFC's Calendars: the server calendar, hooked to the server's start and ticks.
package net.dries007.tfc.util.calendar;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Calendars {
    public static final Calendar SERVER = new Calendar();

    static {
        // Bound before any mod's start listener may read it.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (ServerAboutToStartEvent e) -> SERVER.bind(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> SERVER.tick(e.getServer()));
    }

    private Calendars() {}
}
