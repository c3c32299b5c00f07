// Stand-in for Sable's SubLevelContainer: the sub-levels of one level, each given its own plot far out in x.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class SubLevelContainer {
    /** Plots are PLOT_SIZE squares in x/z starting at x = FIRST_PLOT_X, z = 0; ship blocks sit from y = PLOT_Y up. */
    public static final int FIRST_PLOT_X = 1_000_000, PLOT_SIZE = 256, PLOT_Y = 64;
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();
    private final Level level;
    private final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();
    private int nextPlot;

    private SubLevelContainer(Level level) { this.level = level; }

    public static synchronized SubLevelContainer getContainer(Level level) { return CONTAINERS.computeIfAbsent(level, SubLevelContainer::new); }

    public SubLevel getSubLevel(UUID id) { return subLevels.get(id); }
    public Collection<SubLevel> getAllSubLevels() { return new ArrayList<>(subLevels.values()); }

    /** A new sub-level on a fresh plot; its pose starts as the identity (plot coordinates = world coordinates). */
    public ServerSubLevel allocateSubLevel() {
        BlockPos origin = new BlockPos(FIRST_PLOT_X + PLOT_SIZE * nextPlot++, PLOT_Y, 0);
        ServerSubLevel sub = new ServerSubLevel((ServerLevel) level, new LevelPlot(level, origin, PLOT_SIZE));
        subLevels.put(sub.getUniqueId(), sub);
        return sub;
    }

    /** Removes the sub-level and clears the blocks built in its plot. */
    public void removeSubLevel(SubLevel sub) {
        if (subLevels.remove(sub.getUniqueId()) != null) sub.getPlot().clear();
    }
}
