// Stand-in for the burner-fuel addon's interface on Aeronautics hot-air burners: their solid-fuel ticks.
package dev.obrifen.aeroburnerfuel;

public interface HotAirBurnerFuelStorage {
    int aeroBurnerFuel$getSolidFuelTicks();
    void aeroBurnerFuel$setSolidFuelTicks(int ticks);
    /** Marks the fuel changed so it is saved and shown. */
    void aeroBurnerFuel$markFuelDirty();
}
