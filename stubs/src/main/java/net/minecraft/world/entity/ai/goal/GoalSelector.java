// Stand-in for Minecraft's GoalSelector: runs the usable goals by priority, one per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private int tickCount;

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }
    public void removeGoal(Goal goal) { removeAllGoals(g -> g == goal); }

    /** Stops and removes every goal the filter accepts. */
    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (!filter.test(wrapped.getGoal())) continue;
            wrapped.stop();
            availableGoals.remove(wrapped);
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
    }

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }

    /** Stops goals that cannot go on, starts usable ones whose flags are free or held by a lower-priority goal, ticks the running ones. */
    public void tick() {
        // This stub selects goals on every call and uses its own counter for the every-other-tick
        // ticking; in Minecraft the mob calls the full selection only every other tick and between
        // calls just ticks goals that require every tick.
        tickCount++;
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals))
            if (wrapped.isRunning() && !wrapped.canContinueToUse()) wrapped.stop();
        lockedFlags.values().removeIf(w -> !w.isRunning());
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.isRunning() || !availableGoals.contains(wrapped) || !flagsAvailable(wrapped) || !wrapped.canUse()) continue;
            for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null) holder.stop();
                lockedFlags.put(flag, wrapped);
            }
            wrapped.start();
        }
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals))
            if (wrapped.isRunning() && (tickCount % 2 == 0 || wrapped.getGoal().requiresUpdateEveryTick())) wrapped.tick();
    }

    private boolean flagsAvailable(WrappedGoal candidate) {
        for (Goal.Flag flag : candidate.getGoal().getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(candidate)) return false;
        }
        return true;
    }
}
