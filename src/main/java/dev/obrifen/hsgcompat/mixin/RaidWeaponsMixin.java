/*
 * Arms raid crew created during RaidManager.spawnCrew. A thread-local counter exists only while
 * spawnCrew runs. During that time createMob may swap pillagers and vindicators for the tacznpcs
 * NPC, and each created mob is numbered, set up and equipped by ship id, captain flag and crew
 * index. Captains activated later get their gun AI attached.
 */
package dev.obrifen.hsgcompat.mixin;

import dev.obrifen.hsgcompat.CompatMod;
import dev.obrifen.hsgcompat.tacz.NpcCrewSupport;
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
     * Null outside spawnCrew, which leaves other createMob calls untouched. Inside spawnCrew it
     * holds the number of createMob calls made so far.
     */
    @Unique private static final ThreadLocal<Integer> hsg$index = new ThreadLocal<>();

    @Inject(method = "spawnCrew", at = @At("HEAD"), require = 1)
    private static void hsg$begin(CallbackInfo ci) { hsg$index.set(0); }

    @Inject(method = "spawnCrew", at = @At("RETURN"), require = 1)
    private static void hsg$end(CallbackInfo ci) { hsg$index.remove(); }

    @ModifyVariable(method = "createMob", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1)
    private static String hsg$npcType(String type) {
        // Only the type argument changes, and only for pillagers and vindicators when every listed
        // compat condition holds.
        if (hsg$index.get() != null && CompatMod.taczActive()
                && CompatMod.config.npcCrewEnabled && ModList.get().isLoaded("tacznpcs")
                && NpcCrewSupport.ready()
                && (type.equals("minecraft:pillager") || type.equals("minecraft:vindicator"))) {
            return "tacznpcs:npc";
        }
        return type;
    }

    @Inject(method = "createMob", at = @At("RETURN"), require = 1)
    private static void hsg$equip(@Coerce Object raidObject, String type, Vec3 pos, String weapon,
            Map<String, Integer> enchantments, CallbackInfoReturnable<Mob> ci) {
        Integer index = hsg$index.get();
        if (index == null) return;
        // The counter advances on every call, even when the mob is null or TACZ is inactive, so
        // indices follow spawn order.
        hsg$index.set(index + 1);
        if (ci.getReturnValue() == null || !CompatMod.taczActive()) return;
        RaidLoadoutAccessor raid = (RaidLoadoutAccessor) raidObject;
        // Any captain seat makes the first created mob, at index 0, the captain.
        boolean captain = !raid.hsg$getCaptainSeats().isEmpty();
        if (ModList.get().isLoaded("tacznpcs"))
            NpcCrewSupport.initialize(ci.getReturnValue(), captain && index == 0);
        CompatMod.LOG.info("Ship {} {} entity {} UUID {}", raid.hsg$getShip().id,
                captain && index == 0 ? "captain" : "crew",
                BuiltInRegistries.ENTITY_TYPE.getKey(ci.getReturnValue().getType()),
                ci.getReturnValue().getUUID());
        // With a captain, mobs 1, 2 and 3 become crew 0, 1 and 2. Math.max keeps the captain at 0
        // instead of -1.
        TaczSupport.equip(ci.getReturnValue(), raid.hsg$getShip().id, captain && index == 0, Math.max(0, index - (captain ? 1 : 0)));
    }

    @Inject(method = "activateCaptain", at = @At("TAIL"), require = 1)
    private static void hsg$captainAI(PathfinderMob captain, Player attacker, CallbackInfo ci) {
        // TAIL runs after the method's own changes to the captain. Only captains tagged with
        // CompatMod.DATA get the AI.
        if (CompatMod.taczActive() && CompatMod.data(captain).contains(CompatMod.DATA))
            TaczSupport.attachOrRestore(captain);
    }
}
