// Stand-in for Minecraft's AdvancementProgress: which criteria of an advancement a player has completed.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(Set<String> criteria) { this.criteria = Set.copyOf(criteria); }

    /** Done when every criterion is completed. */
    public boolean isDone() { return !criteria.isEmpty() && completed.containsAll(criteria); }
    public boolean grantProgress(String criterion) { return criteria.contains(criterion) && completed.add(criterion); }
    @Override public String toString() { return "AdvancementProgress{done=" + completed + " of " + criteria + "}"; }
}
