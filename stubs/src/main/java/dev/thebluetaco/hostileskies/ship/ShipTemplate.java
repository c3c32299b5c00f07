// Stand-in for Hostile Skies' ShipTemplate: a raid ship's id, tier, size, seats, crew slots and lift machinery.
package dev.thebluetaco.hostileskies.ship;

import java.util.List;
import java.util.Map;

public final class ShipTemplate {
    /** One seated raider: its entity type id, weapon item id ("" for none) and weapon enchantments. */
    public record CrewSlot(String type, String weapon, Map<String, Integer> enchantments) {
        public CrewSlot(String type, String weapon) { this(type, weapon, Map.of()); }
    }

    public final String id;
    public final int tier;
    /** Deck length in blocks (the deck is 5 wide); the bow points along +z of the plot. */
    public final int length;
    /** The captain on the captain seat, or null for a ship without captain seats. */
    public final CrewSlot captain;
    public final List<CrewSlot> crew;
    public final int hotAirBurners;
    /** Boilers: blaze burner under a two-high, two-long fluid tank with a steam vent on each top block. */
    public final int boilers;

    public ShipTemplate(String id, int tier, int length, CrewSlot captain, int hotAirBurners, int boilers, CrewSlot... crew) {
        this.id = id;
        this.tier = tier;
        this.length = length;
        this.captain = captain;
        this.hotAirBurners = hotAirBurners;
        this.boilers = boilers;
        this.crew = List.of(crew);
    }

    @Override public String toString() { return id; }
}
