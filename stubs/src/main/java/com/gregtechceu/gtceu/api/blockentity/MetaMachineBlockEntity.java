// Stand-in for GTCEu's MetaMachineBlockEntity: the block entity of every GTCEu machine, holding its MetaMachine.
package com.gregtechceu.gtceu.api.blockentity;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MetaMachineBlockEntity extends BlockEntity {
    private final MetaMachine metaMachine;

    public MetaMachineBlockEntity(BlockPos pos, BlockState state, Function<MetaMachineBlockEntity, ? extends MetaMachine> machine) {
        super(pos, state);
        this.metaMachine = machine.apply(this);
    }

    public MetaMachine getMetaMachine() { return metaMachine; }
}
