// Stand-in for GTCEu's MetaMachineBlock: a machine block whose block entity carries a MetaMachine.
package com.gregtechceu.gtceu.api.block;

import com.gregtechceu.gtceu.api.blockentity.MetaMachineBlockEntity;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MetaMachineBlock extends Block {
    private final Function<MetaMachineBlockEntity, ? extends MetaMachine> machine;

    public MetaMachineBlock(Function<MetaMachineBlockEntity, ? extends MetaMachine> machine) { this.machine = machine; }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new MetaMachineBlockEntity(pos, state, machine); }
}
