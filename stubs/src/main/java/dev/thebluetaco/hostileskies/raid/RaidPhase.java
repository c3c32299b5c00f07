// Stand-in for Hostile Skies' RaidPhase: the stages of a sky raid.
package dev.thebluetaco.hostileskies.raid;

public enum RaidPhase {
    /** Hovering near its targets, captain not yet roused. */
    APPROACHING,
    /** The captain has spotted a player; the crew fights. */
    ENGAGED,
    /** A player took the wheel; the ship is theirs. */
    CAPTURED,
    /** No target came in range for a long while; the ship leaves. */
    DEPARTING_BORED,
    /** The balloon lost all lift; the ship leaves. */
    DEPARTING_EMERGENCY,
    /** Gone: ship and crew removed. */
    FINISHED;

    public boolean isActive() { return this == APPROACHING || this == ENGAGED; }
    public boolean isDeparting() { return this == DEPARTING_BORED || this == DEPARTING_EMERGENCY; }
}
