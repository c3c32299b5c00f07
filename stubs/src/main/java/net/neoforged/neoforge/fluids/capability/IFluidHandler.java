// Stand-in for NeoForge's IFluidHandler: something fluid can be filled into.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IFluidHandler {
    enum FluidAction {
        EXECUTE, SIMULATE;

        public boolean execute() { return this == EXECUTE; }
        public boolean simulate() { return this == SIMULATE; }
    }

    /** Fills up to resource's amount; returns the amount accepted (changed only when EXECUTE). */
    int fill(FluidStack resource, FluidAction action);
}
