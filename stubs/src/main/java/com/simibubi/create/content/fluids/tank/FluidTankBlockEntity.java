// Stand-in for Create's fluid tank block entity: a multiblock (1 wide in x) whose bottom north block, the controller, holds the water and the boiler.
package com.simibubi.create.content.fluids.tank;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FluidTankBlockEntity extends BlockEntity {
    public static final int CAPACITY_PER_BLOCK = 8000;
    public final BoilerData boiler = new BoilerData(this);
    private BlockPos controller;
    private int height = 1, length = 1;
    private int water;

    public FluidTankBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    /** The controller of this tank's multiblock (itself when it is the controller), or null when that block is gone. */
    public FluidTankBlockEntity getControllerBE() {
        if (controller == null || controller.equals(worldPosition)) return this;
        return level != null && level.getBlockEntity(controller) instanceof FluidTankBlockEntity tank ? tank : null;
    }

    /** Makes this block the controller of a tank `length` blocks along +z and `height` high; the other blocks point to it. */
    public void formMultiblock(int length, int height) {
        controller = worldPosition;
        this.height = height;
        this.length = length;
        for (int z = 0; z < length; z++)
            for (int i = 0; i < height; i++)
                if (level.getBlockEntity(worldPosition.above(i).offset(0, 0, z)) instanceof FluidTankBlockEntity part) part.controller = worldPosition;
    }

    public int getHeight() { return height; }
    public int getCapacity() { return height * length * CAPACITY_PER_BLOCK; }
    public int getWaterAmount() { return water; }
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { tag.putInt("Water", water); tag.putBoolean("BoilerActive", boiler.isActive()); }
    /** Adds up to amount mB (never past capacity); returns what fitted. */
    public int addWater(int amount, boolean execute) {
        int filled = Math.max(0, Math.min(amount, getCapacity() - water));
        if (execute && filled > 0) { water += filled; setChanged(); }
        return filled;
    }
    public int drainWater(int amount) {
        int drained = Math.max(0, Math.min(amount, water));
        water -= drained;
        if (drained > 0) setChanged();
        return drained;
    }
}
