// Stand-in for TFC's server calendar: calendar ticks advancing one per server tick, saved with the world.
package net.dries007.tfc.util.calendar;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class Calendar {
    public static final long TICKS_IN_DAY = 24000, DAYS_IN_MONTH = 8;

    /** The calendar's saved state: "tfc_calendar" in the overworld's data storage. */
    private static final class Data extends SavedData {
        private long ticks;

        static Data load(CompoundTag tag, HolderLookup.Provider registries) { Data d = new Data(); d.ticks = tag.getLong("ticks"); return d; }
        @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) { tag.putLong("ticks", ticks); return tag; }
    }

    private MinecraftServer server;
    private Data data;

    public long getCalendarTicks() { return data == null ? 0 : data.ticks; }
    public long getCalendarTicksInMonth() { return TICKS_IN_DAY * DAYS_IN_MONTH; }

    /** Reads the calendar of the server's world (a server started later in the same JVM has its own). */
    void bind(MinecraftServer server) {
        this.server = server;
        this.data = server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(Data::new, Data::load, null), "tfc_calendar");
    }

    void tick(MinecraftServer server) {
        if (server != this.server || data == null) bind(server);
        data.ticks++;
        data.setDirty();
    }
}
