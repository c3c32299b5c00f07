/*
 * Reads four private fields of a tracked raid: its ship template, captain seat positions, server
 * level and the UUIDs of targeted players. It targets the same class as RaidFuelAccessor, so one
 * raid object can be cast to either interface.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import dev.thebluetaco.hostileskies.ship.ShipTemplate;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "dev.thebluetaco.hostileskies.raid.RaidManager$TrackedRaid", remap = false)
public interface RaidLoadoutAccessor {
    @Accessor("ship")
    ShipTemplate hsg$getShip();

    @Accessor("captainSeats")
    List<BlockPos> hsg$getCaptainSeats();

    @Accessor("level")
    ServerLevel hsg$getLevel();

    @Accessor("targetedPlayerIds")
    List<UUID> hsg$getTargetedPlayerIds();
}
