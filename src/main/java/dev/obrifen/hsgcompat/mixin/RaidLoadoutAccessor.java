/*
 * Exposes a tracked raid's ship template and captain seat positions. RaidWeaponsMixin uses them to
 * pick the captain and the ship id for equipment.
 */
package dev.obrifen.hsgcompat.mixin;

import dev.thebluetaco.hostileskies.ship.ShipTemplate;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "dev.thebluetaco.hostileskies.raid.RaidManager$TrackedRaid", remap = false)
public interface RaidLoadoutAccessor {
    @Accessor("ship") ShipTemplate hsg$getShip();
    @Accessor("captainSeats") List<BlockPos> hsg$getCaptainSeats();
}
