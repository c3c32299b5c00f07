// Stand-in for Minecraft's OpenDoorGoal: a mob opens a door on its path and may close it behind itself.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.pathfinder.Path;

public class OpenDoorGoal extends Goal {
    protected final Mob mob;
    private final boolean closeDoor;
    protected BlockPos doorPos;
    private int forgetTime;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
        this.closeDoor = closeDoor;
    }

    /** A door in one of the next two path cells within 1.5 blocks. */
    @Override
    public boolean canUse() {
        // Minecraft's door goal also needs the mob to be colliding horizontally and takes only
        // wooden doors; this stub accepts any OPEN-property block in the next two path cells.
        Path path = mob.getNavigation().getPath();
        if (path == null || path.isDone() || !(mob.getNavigation() instanceof GroundPathNavigation ground && ground.canOpenDoors())) return false;
        for (int i = path.getNextNodeIndex(); i < Math.min(path.getNextNodeIndex() + 2, path.getNodeCount()); i++) {
            BlockPos pos = path.getNode(i).asBlockPos();
            if (mob.distanceToSqr(pos.getX() + 0.5, mob.getY(), pos.getZ() + 0.5) > 2.25) continue;
            if (isDoor(pos)) { doorPos = pos; return true; }
        }
        return false;
    }

    private boolean isDoor(BlockPos pos) { return mob.level().getBlockState(pos).hasProperty(BlockStateProperties.OPEN); }

    @Override public boolean canContinueToUse() { return closeDoor && forgetTime > 0; }
    @Override public void start() { forgetTime = 20; setOpen(true); }
    @Override public void stop() { if (closeDoor) setOpen(false); }
    @Override public void tick() { forgetTime--; }

    /** Sets OPEN on the door cell and the half above it. */
    protected void setOpen(boolean open) {
        for (BlockPos pos : new BlockPos[]{doorPos, doorPos.above()}) {
            BlockState state = mob.level().getBlockState(pos);
            if (state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN) != open)
                mob.level().setBlock(pos, state.setValue(BlockStateProperties.OPEN, open), 10);
        }
    }
}
