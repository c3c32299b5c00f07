/*
 * Loads the armour visibility and drop policy, and drops armour from managed NPCs when a player
 * kills them. load reads a JSON file, or writes the defaults when the file is absent, and swaps in
 * the new policy only after every check passes. Until load succeeds, drop and the visibility
 * checks use the default NpcArmorPolicy. applies limits the integration to AutoGunOperator
 * entities when tacznpcs is loaded.
 */
package dev.obrifen.gregnautics.gunsnbandits;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import mod.cdv.tnpc.entity.AutoGunOperator;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.fml.ModList;

/** Spawn visibility application and isolated death-drop persistence. */
public final class NpcArmor {
    /** Loaded visibility and drop policy. */
    public static NpcArmorPolicy config = new NpcArmorPolicy();

    /** True when the optional NPC armour integration manages this entity. */
    public static boolean applies(Object entity) {
        return ModList.get().isLoaded("tacznpcs") && entity instanceof AutoGunOperator;
    }

    /** Returns true for one of the four body-armour equipment slots. */
    public static boolean armorSlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.HEAD || slot == EquipmentSlot.CHEST
            || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
    }

    /** Loads policy, creating defaults. Invalid data retains the last good value. */
    public static void load() {
        // The path is relative, so it resolves against the process working directory rather than
        // the loader's config directory.
        Path path = Path.of("config/gregnautics-npc-armor.json");
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            NpcArmorPolicy value;
            if (Files.exists(path)) value = gson.fromJson(Files.readString(path), NpcArmorPolicy.class);
            else {
                value = new NpcArmorPolicy();
                Files.createDirectories(path.getParent());
                Files.writeString(path, gson.toJson(value) + "\n");
            }
            if (value == null) throw new IllegalArgumentException("Empty armor config");
            value.validate();
            // A single unparseable item ID rejects the whole file.
            for (String id : value.visibility.keySet())
                if (ResourceLocation.tryParse(id) == null)
                    throw new IllegalArgumentException("Invalid item ID: " + id);
            // Any exception thrown above skips this assignment, so the previous good policy stays
            // in force.
            config = value;
        } catch (Exception e) {
            GunsNBandits.LOG.error("Cannot load NPC armor settings; retaining previous settings", e);
        }
    }

    /** On a player kill, may drop each worn armour piece as a worn copy. */
    public static void drop(Mob mob, boolean playerKill) {
        if (!config.dropsEnabled || !playerKill) return;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD,
            EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = mob.getItemBySlot(slot);
            // The max-damage floor of 2 matches NpcArmorPolicy.damage, which returns -1 below it.
            // The negated roll drops with probability dropChance: with 0.05, only rolls below 0.05
            // pass.
            if (!stack.isEmpty() && stack.isDamageableItem() && stack.getMaxDamage() >= 2
                && !EnchantmentHelper.has(stack, EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)
                && !(mob.getRandom().nextDouble() >= config.dropChance)) {
                ItemStack dropped = stack.copyWithCount(1);
                // With max 100, fractions 0.10 to 0.30 and roll 0.5, remaining is 20 and damage is
                // 80. If the piece already has damage 90, it keeps 90.
                int damage = config.damage(dropped.getMaxDamage(),
                    dropped.getDamageValue(), mob.getRandom().nextDouble());
                if (damage < dropped.getMaxDamage()) {
                    dropped.setDamageValue(damage);
                    // The worn piece is removed only when a drop entity was actually created.
                    if (mob.spawnAtLocation(dropped) != null) mob.setItemSlot(slot,
                        ItemStack.EMPTY);
                }
            }
        }
    }
}
