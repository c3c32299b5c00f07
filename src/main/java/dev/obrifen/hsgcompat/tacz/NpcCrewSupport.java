/*
 * Turns a gun-operating NPC into a raider crew member and rebuilds its AI. initialize writes a
 * template, a random skin for the role and a name into the NPC's save data and marks it with
 * HSGNpcCrew. prepareGoals acts only on mobs carrying that mark and replaces all of their goals
 * with crew behaviour. ready reports whether both crew templates are loaded.
 */
package dev.obrifen.hsgcompat.tacz;

import dev.obrifen.hsgcompat.CompatConfig;
import dev.obrifen.hsgcompat.CompatMod;
import dev.obrifen.hsgcompat.CrewSkins;
import dev.obrifen.hsgcompat.mixin.MobAccessor;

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
        return TemplateDataManager.TEMPLATES.containsKey("gregnautics_bandit") && TemplateDataManager.TEMPLATES.containsKey("gregnautics_captain");
    }

    public static void initialize(Mob mob, boolean captain) {
        if (!(mob instanceof AutoGunOperator npc)) {
            return;
        }
        // Round-trips through the NPC's own save format: the full tag is saved, edited, then read
        // back, so only the template, initialized flag and skin keys change.
        CompoundTag data = mob.saveWithoutId(new CompoundTag());
        data.putString("template", captain ? "gregnautics_captain" : "gregnautics_bandit");
        data.putBoolean("templateInitialized", true);
        // The old skin is removed first, so when the role has no looks the NPC is read back with
        // no skin tag at all.
        data.remove("skin");
        List<CrewSkins.Skin> looks = CrewSkins.forRole(captain);
        if (!looks.isEmpty()) {
            // Picks uniformly, e.g. with three looks the index is 0, 1 or 2.
            CrewSkins.Skin look = looks.get(mob.getRandom().nextInt(looks.size()));
            CompoundTag skin = new CompoundTag();
            skin.putString("texture", look.texture());
            skin.putBoolean("slim", look.slim());
            data.put("skin", skin);
        }
        npc.readAdditionalSaveData(data);
        mob.setCustomName(Component.literal(captain ? "Капитан рейдеров" : "Бандит"));
        CompatMod.data(mob).putBoolean("HSGNpcCrew", true);
    }

    public static void prepareGoals(Mob mob) {
        if (!(mob instanceof AutoGunOperator npc) || !CompatMod.data(mob).getBoolean("HSGNpcCrew")) {
            return;
        }
        MobAccessor access = (MobAccessor) mob;
        // Every existing goal and target goal is cleared first, so calling this again rebuilds the
        // same set instead of adding duplicates.
        access.hsg$getGoals().removeAllGoals(goal -> true);
        access.hsg$getTargets().removeAllGoals(goal -> true);
        access.hsg$getGoals().addGoal(0, new FloatGoal(npc));
        access.hsg$getGoals().addGoal(9, new LookAtPlayerGoal(npc, Player.class, 24.0f));
        // Captains keep only floating and looking at players, and lose any current target.
        if (mob.getTags().contains("hostile_skies_captain")) {
            mob.setTarget(null);
            return;
        }
        // Strolls only while the mob has no target and can walk, meaning it is not riding and not
        // stuck to a ship plot.
        access.hsg$getGoals().addGoal(8, new WaterAvoidingRandomStrollGoal(npc, 0.6) {
            @Override
            public boolean canUse() {
                return npc.getTarget() == null && RaiderGunGoal.canWalk(npc) && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return npc.getTarget() == null && RaiderGunGoal.canWalk(npc) && super.canContinueToUse();
            }
        });
        access.hsg$getTargets().addGoal(1, new HurtByTargetGoal(npc));
        CompoundTag raider = CompatMod.data(mob).getCompound(CompatMod.DATA);
        // When no loadout matches the raider's ship key, the stock player-targeting goal is used
        // with the mob's own follow range.
        CompatConfig.Loadout settings = CompatMod.config.ships.get(raider.getString("ship"));
        access.hsg$getTargets().addGoal(2, settings == null
            ? new NearestAttackableTargetGoal<>(npc, Player.class, true)
            : new CrewPlayerTargetGoal(npc, settings.range));
    }
}
