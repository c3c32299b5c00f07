// Stand-in for Minecraft's Path: the cells toward a target, how far along the mob is, and whether it reaches.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    public void advance() { nextNodeIndex++; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    public Node getNextNode() { return nodes.get(nextNodeIndex); }
    public int getNextNodeIndex() { return nextNodeIndex; }
    public Node getNode(int index) { return nodes.get(index); }
    public int getNodeCount() { return nodes.size(); }
    public Node getEndNode() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public BlockPos getTarget() { return target; }
    /** True when the last cell is at the target (within the accuracy asked for). */
    public boolean canReach() { return reached; }
    @Override public String toString() { return "Path(length=" + nodes.size() + ", target=" + target + ", reached=" + reached + ")"; }
}
