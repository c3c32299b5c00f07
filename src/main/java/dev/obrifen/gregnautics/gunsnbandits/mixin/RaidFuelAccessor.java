/*
 * Reads a tracked raid's burner positions, its blaze-burner positions and its current phase, which
 * RaidFuelMixin uses to refuel burners and feed boilers only while the raid is active.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import dev.thebluetaco.hostileskies.raid.RaidPhase;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "dev.thebluetaco.hostileskies.raid.RaidManager$TrackedRaid", remap = false)
public interface RaidFuelAccessor {
    @Accessor("burnerPositions")
    List<BlockPos> gunsNBandits$getBurnerPositions();

    @Accessor("blazeBurnerPositions")
    List<BlockPos> gunsNBandits$getBlazeBurnerPositions();

    @Accessor("phase")
    RaidPhase gunsNBandits$getPhase();
}
