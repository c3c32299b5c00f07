// Stand-in for GTCEu's MetaMachine: the machine logic held by a machine block entity.
package com.gregtechceu.gtceu.api.machine;

import com.gregtechceu.gtceu.api.blockentity.MetaMachineBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class MetaMachine {
    protected final MetaMachineBlockEntity holder;

    public MetaMachine(MetaMachineBlockEntity holder) { this.holder = holder; }

    /** The machine placed at pos, or null when the block there is no GTCEu machine. */
    public static MetaMachine getMachine(BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof MetaMachineBlockEntity be ? be.getMetaMachine() : null;
    }
}
