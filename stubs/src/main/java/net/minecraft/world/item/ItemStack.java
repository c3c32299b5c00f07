// Stand-in for Minecraft's ItemStack: an item, a count and data components, saved as NBT.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    private final Item item;
    private int count;
    /** Components set on this stack beyond the item's defaults. */
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.asItem(); this.count = count; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }
    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return tag.contains(BuiltInRegistries.ITEM.getKey(getItem())); }

    /** Takes up to the amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : copyWithCount(count); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    // ---- components ----
    /** Item defaults: durability items start at damage 0 with the item's max damage. */
    private Object defaultValue(DataComponentType<?> type) {
        // Only damage components have defaults here; in Minecraft each item carries a full default
        // component map, with stack size, rarity and more.
        int max = isEmpty() ? 0 : item.getMaxDamage();
        if (type == DataComponents.MAX_DAMAGE && max > 0) return max;
        if (type == DataComponents.DAMAGE && max > 0) return 0;
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Object value = components.containsKey(type) ? components.get(type) : defaultValue(type);
        return (T) value;
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    /** Sets a component and returns the previous value; a value equal to the item's default is not kept. */
    public <T> T set(DataComponentType<? super T> type, T value) {
        T previous = this.<T>getRaw(type);
        // A null value drops the override so the default returns; Minecraft instead records the
        // component as removed.
        if (value == null || value.equals(defaultValue(type))) components.remove(type);
        else if (this != EMPTY) components.put(type, value);
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        // Dropping the entry brings the default back, so a bow keeps max damage 384; Minecraft
        // records the removal and has() then gives false.
        components.remove(type);
        return previous;
    }

    @SuppressWarnings("unchecked")
    private <T> T getRaw(DataComponentType<?> type) { return (T) (components.containsKey(type) ? components.get(type) : defaultValue(type)); }

    /**
     * Read from the item, not a component, so a stack cannot set its own limit as it can in
     * Minecraft.
     */
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }
    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }

    // ---- comparison ----
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- NBT ----
    /** {id, count, components{<type id>: value}}; the stack must not be empty. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        if (!components.isEmpty()) {
            CompoundTag saved = new CompoundTag();
            components.forEach((type, value) -> type.write(saved, value));
            tag.put("components", saved);
        }
        return tag;
    }

    /** Like save, but an empty stack gives an empty compound. */
    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries); }

    /** The stack saved in the tag, or EMPTY for an empty tag or an unknown item. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag == null || !tag.contains("id")) return EMPTY;
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        if (stack.isEmpty()) return EMPTY;
        CompoundTag saved = tag.getCompound("components");
        for (String key : saved.getAllKeys()) {
            DataComponentType<?> type = DataComponents.byId(key);
            if (type != null) stack.components.put(type, type.read(saved));
        }
        return stack;
    }

    @Override
    public String toString() { return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()) + (components.isEmpty() ? "" : " " + components); }
}
