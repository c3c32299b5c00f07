/*
 * Reads three private fields of the raid spawn system's player group: its players, its server
 * level and maxBadOmenLevel, which the tier selection treats as forcing the top tier when above
 * zero.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "dev.thebluetaco.hostileskies.raid.RaidSpawnSystem$PlayerGroup", remap = false)
public interface PlayerGroupAccessor {
    @Accessor("players")
    List<ServerPlayer> hsProgression$getPlayers();

    @Accessor("level")
    ServerLevel hsProgression$getLevel();

    @Accessor("maxBadOmenLevel")
    int hsProgression$getBadOmen();
}
