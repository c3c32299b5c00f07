/*
 * Creates and configures the armed NPCs of a land raid, all built from one loadout template key.
 * ensureTemplate adds that template to the loadout config. spawn builds a bandit from the
 * template, then places, names, skins and arms it by the raid's tier, sets its health and tags it
 * with the raid id. It then calls prepare, which replaces the bandit's whole AI with raid goals.
 * Equipment ids are either plain item ids or gun ids prefixed with "gun:".
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.guns.api.item.IGun;

import dev.obrifen.gregnautics.gunsnbandits.CrewSkins;
import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
import dev.obrifen.gregnautics.gunsnbandits.mixin.MobAccessor;
import dev.obrifen.gregnautics.gunsnbandits.tacz.TaczSupport;

import java.nio.file.Files;
import java.nio.file.Path;

import mod.cdv.tnpc.entity.AutoGunOperator;
import mod.cdv.tnpc.entity.goal.FireAtNearestTargetGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.fml.loading.FMLPaths;

public final class RaidNpcs {
    public static final String TEMPLATE = "gregnautics_land_bandit";

    /**
     * Adds the bandit template to the loadout config only when that file already exists and lacks
     * the entry, so an existing entry with that key is never overwritten. Any read, parse or write
     * failure is logged, and the server starts without the template.
     */
    static void ensureTemplate() {
        try {
            Path path = FMLPaths.CONFIGDIR.get().resolve("tacznpc_loadouts.json");
            if (!Files.exists(path)) return;
            JsonObject root = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            if (!root.has(TEMPLATE)) {
                JsonObject entry = new JsonObject();
                JsonArray aligned = new JsonArray();
                aligned.add("gregnautics_land_bandits");
                entry.add("aligned", aligned);
                entry.add("opposed", new JsonArray());
                JsonObject skin = new JsonObject();
                skin.addProperty("id", "tacznpcs:entity/default.png");
                entry.add("skin", skin);
                root.add(TEMPLATE, entry);
                Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(root) + "\n");
            }
        } catch (Exception exception) {
            GunsNBandits.LOG.error("Cannot install land bandit template", exception);
        }
    }

    static AutoGunOperator spawn(ServerLevel level, RaidData.Raid raid, boolean boss, int index, BlockPos position) {
        AutoGunOperator bandit = AutoGunOperator.create(level, TEMPLATE);
        // Centers the bandit on the block by adding 0.5 on X and Z, and gives it a random yaw from
        // 0 to 360 degrees with level pitch.
        bandit.moveTo(position.getX() + .5, position.getY(), position.getZ() + .5, level.random.nextFloat() * 360F, 0F);
        bandit.setPersistenceRequired();
        bandit.setCanPickUpLoot(false);
        bandit.setCustomName(Component.literal(boss ? "Главарь бандитов" : "Бандит"));
        var skins = CrewSkins.forRole(boss);
        if (!skins.isEmpty()) {
            var chosenSkin = skins.get(level.random.nextInt(skins.size()));
            // The skin is applied by round-tripping the entity's saved data
            var tag = bandit.saveWithoutId(new CompoundTag());
            var skinTag = new CompoundTag();
            skinTag.putString("texture", chosenSkin.texture());
            skinTag.putBoolean("slim", chosenSkin.slim());
            tag.put("skin", skinTag);
            bandit.readAdditionalSaveData(tag);
        }
        var tier = RaidProgression.tier(raid.tier);
        // Regular bandits cycle through the tier weapons by an index counting from 1. With three
        // weapons, index 1 takes weapons[0], index 3 takes weapons[2] and index 4 wraps back to
        // weapons[0]; the boss gets bossWeapon instead.
        var itemId = boss ? tier.bossWeapon : tier.weapons[(index - 1) % tier.weapons.length];
        // For an id like "gun:ns:name" the first four characters are cut to leave the gun id, and
        // the gun is built with the configured number of reserve magazines.
        var weapon = itemId.startsWith("gun:")
                ? TaczSupport.createGun(bandit, itemId.substring(4), LandRaids.config.reserveMagazines)
                : item(itemId);
        // An unknown plain id yields an empty stack, so a wrong config entry stops the spawn with
        // an exception rather than producing an unarmed bandit.
        if (weapon.isEmpty()) throw new IllegalStateException("Missing raid weapon: " + itemId);
        bandit.setItemSlot(EquipmentSlot.MAINHAND, weapon);
        bandit.setDropChance(EquipmentSlot.MAINHAND, 0F);
        if (!tier.chest.isEmpty()) {
            bandit.setItemSlot(EquipmentSlot.CHEST, item(tier.chest));
            bandit.setDropChance(EquipmentSlot.CHEST, 0F);
        }
        // A boss gets 4 more health than the tier base, so 20 becomes 24. Health is set on the
        // next line only after the maximum is raised, so the bandit starts full.
        bandit.getAttribute(Attributes.MAX_HEALTH).setBaseValue(tier.health + (boss ? 4 : 0));
        bandit.setHealth(bandit.getMaxHealth());
        GunsNBandits.data(bandit).putInt("GNArrows", 32);
        GunsNBandits.data(bandit).putUUID(LandRaids.TAG, raid.id);
        prepare(bandit);
        return bandit;
    }

    /**
     * Clears every existing target and behaviour goal, so only the goals added below drive the
     * bandit. Swimming comes first, then door opening, then three attack goals at equal priority.
     * Because it clears first, calling it again on a prepared bandit ends with the same goal set.
     */
    static void prepare(AutoGunOperator bandit) {
        var accessor = (MobAccessor) bandit;
        accessor.hsg$getTargets().removeAllGoals(goal -> true);
        accessor.hsg$getGoals().removeAllGoals(goal -> true);
        accessor.hsg$getGoals().addGoal(0, new FloatGoal(bandit));
        accessor.hsg$getGoals().addGoal(1, new OpenDoorGoal(bandit, true));
        accessor.hsg$getGoals().addGoal(3, new FireAtNearestTargetGoal(bandit, 1.0D, 24F));
        accessor.hsg$getGoals().addGoal(3, new RaidBowGoal(bandit));
        // Melee runs only while the main-hand item is neither a gun nor ranged by RaidBowGoal's
        // test, so it does not compete with the firing and bow goals. The check is repeated in
        // canContinueToUse, so switching to a gun mid-fight stops the melee.
        accessor.hsg$getGoals().addGoal(3, new MeleeAttackGoal(bandit, 1.05D, true) {
            @Override public boolean canUse() {
                return !(bandit.getMainHandItem().getItem() instanceof IGun) && !RaidBowGoal.ranged(bandit.getMainHandItem()) && super.canUse();
            }
            @Override public boolean canContinueToUse() {
                return !(bandit.getMainHandItem().getItem() instanceof IGun) && !RaidBowGoal.ranged(bandit.getMainHandItem()) && super.canContinueToUse();
            }
        });
        // Opening doors needs both OpenDoorGoal and ground navigation that allows doors in its
        // paths; other navigation types are left unchanged.
        if (bandit.getNavigation() instanceof GroundPathNavigation navigation) navigation.setCanOpenDoors(true);
        if (LandRaids.config.avoidWater) {
            // A malus of -1 makes water unwalkable for pathfinding, while 8 on water edges makes
            // routes keep away from shorelines without forbidding them.
            bandit.setPathfindingMalus(PathType.WATER, -1F);
            bandit.setPathfindingMalus(PathType.WATER_BORDER, 8F);
        }
        bandit.setCanPickUpLoot(false);
        bandit.setPersistenceRequired();
    }

    private static ItemStack item(String id) {
        // An id missing from the registry gives the default air item and so an empty stack.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }
}
