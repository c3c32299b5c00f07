// Stand-in for Minecraft's WrappedGoal: a goal with its priority and running state inside a GoalSelector.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) { this.priority = priority; this.goal = goal; }

    public Goal getGoal() { return goal; }
    public int getPriority() { return priority; }
    public boolean isRunning() { return running; }
    public boolean canUse() { return goal.canUse(); }
    public boolean canContinueToUse() { return goal.canContinueToUse(); }
    /** A running goal gives way to one with a lower priority number when it is interruptable. */
    public boolean canBeReplacedBy(WrappedGoal other) { return goal.isInterruptable() && other.priority < priority; }
    public void start() { if (!running) { running = true; goal.start(); } }
    public void stop() { if (running) { running = false; goal.stop(); } }
    public void tick() { goal.tick(); }
    @Override public boolean equals(Object o) { return o instanceof WrappedGoal w && w.goal == goal; }
    @Override public int hashCode() { return System.identityHashCode(goal); }
    @Override public String toString() { return priority + ":" + goal; }
}
