/*
 * Stores the cooldown ledger as overworld saved data under a single name, so cooldowns survive
 * restarts. get loads the instance or creates it. load rebuilds the ledger through restore. save
 * writes each snapshot entry as a compound in a "captures" list.
 */
package dev.obrifen.gregnautics.gunsnbandits.progression;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class ShipCaptureData extends SavedData {
    public final CaptureCooldownLedger ledger = new CaptureCooldownLedger();

    public static ShipCaptureData get(MinecraftServer server) {
        // Always uses the overworld's data storage, so every dimension shares one ledger.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(ShipCaptureData::new, ShipCaptureData::load, null), "gregnautics_ship_captures");
    }

    public static ShipCaptureData load(CompoundTag root, HolderLookup.Provider provider) {
        ShipCaptureData data = new ShipCaptureData();
        for (Tag raw : root.getList("captures", Tag.TAG_COMPOUND)) {
            CompoundTag tag = (CompoundTag) raw;
            // Each entry goes through restore's checks, so a tag with a blank owner or ship, or a
            // non-positive month length, throws and aborts the load.
            data.ledger.restore(new CaptureCooldownLedger.Entry(tag.getString("owner"), tag.getString("ship"),
                    tag.getLong("capturedAt"), tag.getLong("ticksPerMonth")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag root, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (CaptureCooldownLedger.Entry entry : ledger.snapshot()) {
            CompoundTag tag = new CompoundTag();
            tag.putString("owner", entry.owner());
            tag.putString("ship", entry.ship());
            tag.putLong("capturedAt", entry.capturedAt());
            tag.putLong("ticksPerMonth", entry.ticksPerMonth());
            list.add(tag);
        }
        // Replaces any earlier "captures" list on the root with the current entries.
        root.put("captures", list);
        return root;
    }
}
