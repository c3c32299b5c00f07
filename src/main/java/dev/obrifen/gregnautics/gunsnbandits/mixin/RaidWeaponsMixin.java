/*
 * Hooks the raid manager's crew spawning so that each mob created during one spawnCrew call gets a
 * running ordinal. The head of spawnCrew sets a per-thread counter to zero and its return clears
 * it. Each createMob call between them reads the counter and advances it, so createMob outside
 * spawnCrew is left alone. The ordinal decides whether a mob is captain or crew and which crew
 * slot its gun loadout uses. When TaCZ NPCs are available, illager types are also swapped for the
 * NPC type.
 */
package dev.obrifen.gregnautics.gunsnbandits.mixin;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
import dev.obrifen.gregnautics.gunsnbandits.tacz.NpcCrewSupport;
import dev.obrifen.gregnautics.gunsnbandits.tacz.TaczSupport;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "dev.thebluetaco.hostileskies.raid.RaidManager", remap = false)
public abstract class RaidWeaponsMixin {
    /**
     * Number of createMob calls made so far in the current spawnCrew on this thread; null means no
     * spawnCrew is running here.
     */
    @Unique private static final ThreadLocal<Integer> hsg$index = new ThreadLocal<>();

    @Inject(method = "spawnCrew", at = @At("HEAD"), require = 1)
    private static void hsg$begin(CallbackInfo c) { hsg$index.set(0); }

    @Inject(method = "spawnCrew", at = @At("RETURN"), require = 1)
    private static void hsg$end(CallbackInfo c) { hsg$index.remove(); }

    @ModifyVariable(method = "createMob", at = @At("HEAD"), ordinal = 0, argsOnly = true, require = 1)
    private static String hsg$npcType(String type) {
        // The type is returned unchanged outside spawnCrew, or unless TaCZ, the crew setting, the
        // tacznpcs mod and NpcCrewSupport are all active.
        if (hsg$index.get() == null || !GunsNBandits.taczActive() || !GunsNBandits.config.npcCrewEnabled
                || !ModList.get().isLoaded("tacznpcs") || !NpcCrewSupport.ready()) return type;
        // Only pillager, vindicator and evoker become the NPC type; any other type passes through.
        return type.equals("minecraft:pillager") || type.equals("minecraft:vindicator") || type.equals("minecraft:evoker")
                ? "tacznpcs:npc" : type;
    }

    @Inject(method = "createMob", at = @At("RETURN"), require = 1)
    private static void hsg$equip(@Coerce Object raid, String type, Vec3 pos, String weapon,
            Map<String, Integer> enchantments, CallbackInfoReturnable<Mob> c) {
        Integer index = hsg$index.get();
        if (index == null) return;
        // The counter advances before the null-mob check, so a failed spawn still uses up its
        // ordinal and the next mob does not reuse it.
        hsg$index.set(index + 1);
        if (c.getReturnValue() == null || !GunsNBandits.taczActive()) return;
        RaidLoadoutAccessor owner = (RaidLoadoutAccessor) raid;
        boolean hasCaptain = !owner.hsg$getCaptainSeats().isEmpty();
        // Captain flag here matches the one passed to equip below: only ordinal zero, and only
        // when the raid has captain seats.
        if (ModList.get().isLoaded("tacznpcs"))
            NpcCrewSupport.initialize(c.getReturnValue(), hasCaptain && index == 0);
        GunsNBandits.LOG.info("Ship {} {} entity {} UUID {}", owner.hsg$getShip().id,
                hasCaptain && index == 0 ? "captain" : "crew",
                BuiltInRegistries.ENTITY_TYPE.getKey(c.getReturnValue().getType()),
                c.getReturnValue().getUUID());
        // The crew slot skips the captain. With captain seats, ordinal 0 is captain with slot
        // max(0,-1)=0, ordinal 1 is slot 0 and ordinal 2 is slot 1. Without seats, ordinal 0 is
        // slot 0.
        TaczSupport.equip(c.getReturnValue(), owner.hsg$getShip().id,
                hasCaptain && index == 0, Math.max(0, index - (hasCaptain ? 1 : 0)));
    }

    @Inject(method = "activateCaptain", at = @At("TAIL"), require = 1)
    private static void hsg$captainAI(PathfinderMob captain, Player player, CallbackInfo c) {
        // Only captains carrying the mod's data tag get their gun AI attached or restored on
        // activation.
        if (GunsNBandits.taczActive() && GunsNBandits.data(captain).contains(GunsNBandits.DATA))
            TaczSupport.attachOrRestore(captain);
    }
}
