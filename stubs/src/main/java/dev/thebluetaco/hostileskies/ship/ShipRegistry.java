// Stand-in for Hostile Skies' ShipRegistry: the built-in ship templates by tier (overworld skies only).
package dev.thebluetaco.hostileskies.ship;

import dev.thebluetaco.hostileskies.ship.ShipTemplate.CrewSlot;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class ShipRegistry {
    private static final CrewSlot PILLAGER = new CrewSlot("minecraft:pillager", "minecraft:crossbow");
    private static final CrewSlot VINDICATOR = new CrewSlot("minecraft:vindicator", "minecraft:iron_axe");
    private static final CrewSlot EVOKER = new CrewSlot("minecraft:evoker", "");
    private static final List<ShipTemplate> SHIPS = List.of(
            new ShipTemplate("hostile_skies:karve_t1", 1, 9, PILLAGER, 2, 0, PILLAGER, PILLAGER),
            new ShipTemplate("hostile_skies:lookout_t1", 1, 7, null, 1, 0, PILLAGER),
            new ShipTemplate("hostile_skies:outrider_t1", 1, 9, PILLAGER, 1, 1, PILLAGER, VINDICATOR),
            new ShipTemplate("hostile_skies:graf_t2", 2, 11, PILLAGER, 2, 1, PILLAGER, PILLAGER, VINDICATOR),
            new ShipTemplate("hostile_skies:hirdskip_t2", 2, 11, VINDICATOR, 1, 2, PILLAGER, PILLAGER, PILLAGER),
            new ShipTemplate("hostile_skies:sky_reaver_t3", 3, 13, PILLAGER, 2, 2, PILLAGER, PILLAGER, VINDICATOR, EVOKER));

    private ShipRegistry() { }

    public static List<ShipTemplate> getForTier(int tier, ResourceKey<Level> dimension) {
        if (!Level.OVERWORLD.equals(dimension)) return List.of();
        return SHIPS.stream().filter(ship -> ship.tier == tier).toList();
    }

    public static ShipTemplate get(String id) { return SHIPS.stream().filter(ship -> ship.id.equals(id)).findFirst().orElse(null); }
}
