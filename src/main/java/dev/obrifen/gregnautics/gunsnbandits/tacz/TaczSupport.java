/*
 * Arms pathfinding mobs with TaCZ guns and armour taken from a per-ship loadout in the config,
 * keeping their earlier state in a persistent compound under GunsNBandits.DATA. equip writes that
 * compound, which holds the ship, captain flag, original hand item, pickup flag, drop chance, an
 * optional close-range alternate and a "close" flag. isClose, switchWeapon, attachOrRestore and
 * activateCaptainOnSight read it, and restore puts the saved state back and deletes it.
 * Gun-holding mobs have their crossbow, melee and gun goals replaced by a RaiderGunGoal at
 * priority 2, while restore adds a crossbow or melee goal back at priority 3.
 */
package dev.obrifen.gregnautics.gunsnbandits.tacz;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.index.CommonGunIndex;

import dev.obrifen.gregnautics.gunsnbandits.GunsNBandits;
import dev.obrifen.gregnautics.gunsnbandits.GunsNBanditsConfig;
import dev.obrifen.gregnautics.gunsnbandits.mixin.MobAccessor;
import dev.thebluetaco.hostileskies.raid.RaidManager;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;

public final class TaczSupport {
    /**
     * Does nothing unless the mob is alive, pathfinding, holding a gun and stored with a
     * configured ship. Otherwise the nearest combat-targetable player within the loadout range,
     * searched from eye height, is passed to RaidManager.activateCaptain.
     */
    public static void activateCaptainOnSight(Mob entity) {
        if (!(entity instanceof PathfinderMob captain) || !entity.isAlive() || !(entity.getMainHandItem().getItem() instanceof IGun)) {
            return;
        }
        CompoundTag retained = GunsNBandits.data(entity).getCompound(GunsNBandits.DATA);
        GunsNBanditsConfig.Loadout loadout = GunsNBandits.config.ships.get(retained.getString("ship"));
        if (loadout == null) {
            return;
        }
        TargetingConditions conditions = TargetingConditions.forCombat().range(loadout.range);
        Player player = entity.level().getNearestPlayer(conditions, entity, entity.getX(), entity.getEyeY(), entity.getZ());
        if (player != null) {
            RaidManager.activateCaptain(captain, player);
        }
    }

    /**
     * The compound is written only once a non-empty gun exists, so an unknown ship, a blank weapon
     * or a gun that fails to build leaves the mob untouched.
     */
    public static void equip(Mob entity, String shipType, boolean captain, int crewIndex) {
        GunsNBanditsConfig.Loadout loadout = GunsNBandits.config.ships.get(shipType);
        if (loadout == null || !(entity instanceof PathfinderMob)) {
            return;
        }
        String weapon = loadout.weaponFor(captain, crewIndex);
        if (weapon == null || weapon.isBlank()) {
            return;
        }
        ItemStack gun = createGun(entity, weapon, loadout.reserveMagazines);
        // Only crew roll for the RPG, which gets 4 reserve magazines. With crewRpgChance 0.1 about
        // one crew member in ten gets it, and an RPG that fails to build keeps the first gun.
        if (!captain && entity.getRandom().nextDouble() < loadout.crewRpgChance) {
            ItemStack rpg = createGun(entity, "tacz:rpg7", 4);
            if (!rpg.isEmpty()) {
                gun = rpg;
            }
        }
        if (gun.isEmpty()) {
            return;
        }
        CompoundTag data = new CompoundTag();
        data.putString("ship", shipType);
        data.putBoolean("captain", captain);
        // The hand item, pickup flag and main-hand drop chance are saved before anything is
        // overwritten, so restore can return the mob to its earlier state.
        data.put("original", entity.getMainHandItem().saveOptional(entity.registryAccess()));
        data.putBoolean("pickup", entity.canPickUpLoot());
        data.putFloat("dropChance", ((MobAccessor) entity).hsg$getHandDropChances()[0]);
        // A null or blank close weapon makes createGun return EMPTY, so no "alternate" key is
        // stored and switchWeapon later refuses to swap.
        ItemStack alternate = createGun(entity, loadout.closeWeaponFor(captain, crewIndex), loadout.reserveMagazines);
        if (!alternate.isEmpty()) {
            data.put("alternate", alternate.saveOptional(entity.registryAccess()));
        }
        data.putBoolean("close", false);
        GunsNBandits.data(entity).put(GunsNBandits.DATA, data);
        entity.setItemSlot(EquipmentSlot.MAINHAND, gun);
        // A drop chance of 0 keeps the issued gun from dropping when the mob dies.
        entity.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        equipArmor(entity, loadout.selectArmor(captain, entity.getRandom()::nextInt));
        entity.setCanPickUpLoot(false);
    }

    /**
     * Entries are read by position as head, chest, legs and feet. An empty array means no armour,
     * and a non-empty one is expected to hold at least four entries. Ids that fail to parse are
     * skipped without a log.
     */
    private static void equipArmor(Mob entity, String[] armor) {
        if (armor.length == 0) {
            return;
        }
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int index = 0; index < slots.length; index++) {
            ResourceLocation id = ResourceLocation.tryParse(armor[index]);
            if (id == null) {
                continue;
            }
            Item item = BuiltInRegistries.ITEM.get(id);
            // The item registry answers an unregistered id with AIR, which is how unknown armour
            // ids are detected.
            if (item == Items.AIR) {
                GunsNBandits.LOG.warn("Unknown armour item {}; skipping", armor[index]);
                continue;
            }
            entity.setItemSlot(slots[index], new ItemStack(item));
            entity.setDropChance(slots[index], 0.0F);
        }
    }

    /**
     * Returns EMPTY for a blank, unparseable or unknown id, a gun with no fire modes, or a build
     * that is not an IGun, and callers treat EMPTY as no weapon.
     */
    public static ItemStack createGun(Mob entity, String id, int reserves) {
        if (id == null || id.isBlank()) {
            return ItemStack.EMPTY;
        }
        ResourceLocation location = ResourceLocation.tryParse(id);
        CommonGunIndex index = location == null ? null : TimelessAPI.getCommonGunIndex(location).orElse(null);
        if (index == null) {
            GunsNBandits.LOG.warn("Unknown TaCZ gun {}; skipping weapon", id);
            return ItemStack.EMPTY;
        }
        List<FireMode> modes = index.getGunData().getFireModeSet();
        if (modes == null || modes.isEmpty()) {
            GunsNBandits.LOG.warn("Gun {} has no fire modes; retaining original weapon", id);
            return ItemStack.EMPTY;
        }
        // Semi-automatic is chosen when offered, otherwise the first listed mode.
        FireMode preferred = modes.contains(FireMode.SEMI) ? FireMode.SEMI : modes.iterator().next();
        // The magazine starts full with at least one round and the chamber empty. Reserves are
        // dummy ammo, so a 30-round magazine with 3 reserves gives 90 dummy rounds.
        int ammo = Math.max(1, index.getGunData().getAmmoAmount());
        ItemStack gun = GunItemBuilder.create().setId(location).setFireMode(preferred).setAmmoCount(ammo).setAmmoInBarrel(false).build(entity.registryAccess());
        if (gun.isEmpty() || !(gun.getItem() instanceof IGun iGun)) {
            return ItemStack.EMPTY;
        }
        iGun.setDummyAmmoAmount(gun, ammo * reserves);
        return gun;
    }

    /**
     * True while the mob holds its close-range alternate, because switchWeapon flips this flag on
     * every swap.
     */
    public static boolean isClose(Mob mob) {
        return GunsNBandits.data(mob).getCompound(GunsNBandits.DATA).getBoolean("close");
    }

    /**
     * Refuses and changes nothing unless the stored alternate is a gun with rounds in the
     * magazine, a chambered bullet or dummy reserve. On success the held gun becomes the new
     * alternate, so repeated calls swap back and forth.
     */
    public static boolean switchWeapon(Mob mob) {
        CompoundTag data = GunsNBandits.data(mob).getCompound(GunsNBandits.DATA);
        ItemStack alternate = ItemStack.parseOptional(mob.registryAccess(), data.getCompound("alternate"));
        if (!(alternate.getItem() instanceof IGun iGun) || (iGun.getCurrentAmmoCount(alternate) <= 0 && !iGun.hasBulletInBarrel(alternate) && iGun.getDummyAmmoAmount(alternate) <= 0)) {
            return false;
        }
        // Aiming and reloading are stopped before the stack changes hands so they don't carry over
        // to the new gun.
        IGunOperator.fromLivingEntity(mob).aim(false);
        IGunOperator.fromLivingEntity(mob).cancelReload();
        data.put("alternate", mob.getMainHandItem().saveOptional(mob.registryAccess()));
        data.putBoolean("close", !data.getBoolean("close"));
        mob.setItemSlot(EquipmentSlot.MAINHAND, alternate);
        IGunOperator.fromLivingEntity(mob).draw(() -> alternate);
        return true;
    }

    /**
     * When TaCZ is active, the ship is configured and a gun is held, mobs tagged
     * hostile_skies_captain keep their current goals. Every other pathfinding mob has its combat
     * goals replaced by a RaiderGunGoal. In any other case the mob is restored.
     */
    public static void attachOrRestore(Mob mob) {
        if (ModList.get().isLoaded("tacznpcs")) NpcCrewSupport.prepareGoals(mob);
        CompoundTag retained = GunsNBandits.data(mob).getCompound(GunsNBandits.DATA);
        GunsNBanditsConfig.Loadout loadout = GunsNBandits.config.ships.get(retained.getString("ship"));
        if (GunsNBandits.taczActive() && loadout != null && mob.getMainHandItem().getItem() instanceof IGun) {
            if (mob.getTags().contains("hostile_skies_captain")) {
                return;
            }
            if (mob instanceof PathfinderMob pathfinder) {
                removeCombatGoals(mob);
                ((MobAccessor) mob).hsg$getGoals().addGoal(2, new RaiderGunGoal(pathfinder, loadout));
            }
        } else {
            restore(mob);
        }
    }

    /**
     * Removing RaiderGunGoal here as well prevents a second gun goal from being stacked when
     * attachOrRestore runs again.
     */
    private static void removeCombatGoals(Mob mob) {
        ((MobAccessor) mob).hsg$getGoals().removeAllGoals(goal -> goal instanceof RaiderGunGoal || goal instanceof RangedCrossbowAttackGoal || goal instanceof MeleeAttackGoal);
    }

    /**
     * Returns at once if no compound was stored. Otherwise the original item, drop chance and
     * pickup flag come back, the compound is deleted and the combat goals are removed. Tagged
     * captains get no replacement goal. Non-captain pillagers get a crossbow goal with speed 1.0
     * and range 8. Any other pathfinding mob, including a captain pillager without the tag, gets a
     * melee goal at speed 0.7.
     */
    public static void restore(Mob entity) {
        var root = GunsNBandits.data(entity);
        if (!root.contains(GunsNBandits.DATA)) {
            return;
        }
        CompoundTag data = root.getCompound(GunsNBandits.DATA);
        boolean captain = data.getBoolean("captain");
        IGunOperator.fromLivingEntity(entity).aim(false);
        IGunOperator.fromLivingEntity(entity).cancelReload();
        entity.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.parseOptional(entity.registryAccess(), data.getCompound("original")));
        entity.setDropChance(EquipmentSlot.MAINHAND, data.getFloat("dropChance"));
        entity.setCanPickUpLoot(data.getBoolean("pickup"));
        root.remove(GunsNBandits.DATA);
        removeCombatGoals(entity);
        if (captain && entity.getTags().contains("hostile_skies_captain")) {
            return;
        }
        if (entity instanceof Pillager pillager && !captain) {
            ((MobAccessor) entity).hsg$getGoals().addGoal(3, new RangedCrossbowAttackGoal<>(pillager, 1.0, 8.0F));
        } else if (entity instanceof PathfinderMob pathfinder) {
            ((MobAccessor) entity).hsg$getGoals().addGoal(3, new MeleeAttackGoal(pathfinder, 0.7, true));
        }
    }
}
