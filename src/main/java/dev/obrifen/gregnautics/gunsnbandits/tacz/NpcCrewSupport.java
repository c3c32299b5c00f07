/*
 * Turns AutoGunOperator mobs into raider crew and rebuilds their AI. ready reports whether both
 * crew templates are loaded. initialize writes the template, the init flag and a random role skin
 * into the mob's saved data, reads that data back, then names the mob and sets the HSGNpcCrew
 * flag. prepareGoals acts only on flagged mobs. It replaces every goal with float and look goals
 * and, for non-captains, adds a conditional stroll, retaliation and player targeting sized by the
 * ship's loadout.
 */
package dev.obrifen.gregnautics.gunsnbandits.tacz;

import dev.obrifen.gregnautics.gunsnbandits.CrewSkins;
import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
import dev.obrifen.gregnautics.gunsnbandits.GunsNBanditsConfig;
import dev.obrifen.gregnautics.gunsnbandits.mixin.MobAccessor;

import java.util.List;

import mod.cdv.tnpc.data.TemplateDataManager;
import mod.cdv.tnpc.entity.AutoGunOperator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;

public final class NpcCrewSupport {
    public static boolean ready() {
        return TemplateDataManager.TEMPLATES.containsKey("gregnautics_bandit")
                && TemplateDataManager.TEMPLATES.containsKey("gregnautics_captain");
    }

    public static void initialize(Mob mob, boolean captain) {
        if (!(mob instanceof AutoGunOperator npc)) return;
        // Goes through save data so the NPC's own readAdditionalSaveData applies the template and
        // skin, just as it would when loading.
        CompoundTag tag = mob.saveWithoutId(new CompoundTag());
        tag.putString("template", captain ? "gregnautics_captain" : "gregnautics_bandit");
        tag.putBoolean("templateInitialized", true);
        // Removes the existing skin so no earlier skin is carried into the rewritten tag.
        tag.remove("skin");
        List<CrewSkins.Skin> skins = CrewSkins.forRole(captain);
        if (!skins.isEmpty()) {
            // Picks a skin uniformly. For example, three skins give an index from 0 to 2.
            CrewSkins.Skin selected = skins.get(mob.getRandom().nextInt(skins.size()));
            CompoundTag skin = new CompoundTag();
            skin.putString("texture", selected.texture());
            skin.putBoolean("slim", selected.slim());
            tag.put("skin", skin);
        }
        npc.readAdditionalSaveData(tag);
        // Sets a fixed display name chosen by role.
        mob.setCustomName(Component.literal(captain ? "Капитан рейдеров" : "Бандит"));
        // This flag is what prepareGoals checks later.
        GunsNBandits.data(mob).putBoolean("HSGNpcCrew", true);
    }

    public static void prepareGoals(Mob mob) {
        if (!(mob instanceof AutoGunOperator npc) || !GunsNBandits.data(mob).getBoolean("HSGNpcCrew")) return;
        MobAccessor access = (MobAccessor) mob;
        // Clears every goal and target goal, including any the NPC class registered itself, before
        // adding the crew set.
        access.hsg$getGoals().removeAllGoals(goal -> true);
        access.hsg$getTargets().removeAllGoals(goal -> true);
        access.hsg$getGoals().addGoal(0, new FloatGoal(npc));
        access.hsg$getGoals().addGoal(9, new LookAtPlayerGoal(npc, Player.class, 24.0F));
        // A captain keeps only the float and look goals and loses its current target. The early
        // return skips stroll and targeting.
        if (mob.getTags().contains("hostile_skies_captain")) {
            mob.setTarget(null);
            return;
        }
        // The stroll runs only while the mob has no target and can walk, meaning it is not riding
        // and not stuck to a sublevel plot.
        access.hsg$getGoals().addGoal(8, new WaterAvoidingRandomStrollGoal(npc, 0.6) {
            @Override public boolean canUse() {
                return npc.getTarget() == null && RaiderGunGoal.canWalk(npc) && super.canUse();
            }
            @Override public boolean canContinueToUse() {
                return npc.getTarget() == null && RaiderGunGoal.canWalk(npc) && super.canContinueToUse();
            }
        });
        access.hsg$getTargets().addGoal(1, new HurtByTargetGoal(npc));
        CompoundTag saved = GunsNBandits.data(mob).getCompound(GunsNBandits.DATA);
        // The loadout is looked up by the ship id stored in the mob's data. An unknown ship falls
        // back to the vanilla nearest-player goal, which uses the follow-range attribute.
        GunsNBanditsConfig.Loadout loadout = GunsNBandits.config.ships.get(saved.getString("ship"));
        access.hsg$getTargets().addGoal(2, loadout == null
                ? new NearestAttackableTargetGoal<>(npc, Player.class, true)
                : new CrewPlayerTargetGoal(npc, loadout.range));
    }
}
