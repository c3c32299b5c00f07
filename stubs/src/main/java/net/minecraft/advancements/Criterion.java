// Stand-in for Minecraft's advancement Criterion: a trigger id and, for inventory_changed, the item predicates.
package net.minecraft.advancements;

import java.util.List;

/** Each entry of items is one predicate: item ids or "#tag" ids, any of which satisfies it. */
public record Criterion(String trigger, List<List<String>> items) { }
