/*
 * Reads the player list, level and highest bad-omen level of a raid-spawn player group.
 * RaidSpawnSystemMixin casts the untyped group object to this interface to reach them.
 */
package dev.obrifen.hsgcompat.mixin;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "dev.thebluetaco.hostileskies.raid.RaidSpawnSystem$PlayerGroup", remap = false)
public interface PlayerGroupAccessor {
    @Accessor("players") List<ServerPlayer> hsProgression$getPlayers();
    @Accessor("level") ServerLevel hsProgression$getLevel();
    @Accessor("maxBadOmenLevel") int hsProgression$getBadOmen();
}
