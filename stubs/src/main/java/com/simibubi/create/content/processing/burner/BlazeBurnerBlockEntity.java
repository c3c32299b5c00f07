// Stand-in for Create's blaze burner block entity: burns fuel down and shows its heat in its block state when refreshed.
package com.simibubi.create.content.processing.burner;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only lit or unlit here; Create stores a graded heat level in the block state.
 */
public class BlazeBurnerBlockEntity extends BlockEntity {
    private int remainingBurnTime;
    /** The heat shown by the block state; only updateBlockState changes it. */
    private boolean heating;

    public BlazeBurnerBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public int getRemainingBurnTime() { return remainingBurnTime; }
    public void setRemainingBurnTime(int ticks) { remainingBurnTime = Math.max(0, ticks); setChanged(); }
    public boolean isHeating() { return heating; }

    /** Brings the shown heat in line with the fuel. */
    public void updateBlockState() {
        heating = remainingBurnTime > 0;
        setChanged();
    }

    /** One tick of burning; the flame goes out (state refreshed) when the fuel runs out. */
    public void burnTick() {
        if (remainingBurnTime > 0 && --remainingBurnTime == 0) updateBlockState();
    }
}
