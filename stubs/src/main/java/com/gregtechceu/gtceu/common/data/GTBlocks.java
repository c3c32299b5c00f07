// Stand-in for GTCEu's block and machine registration: the wooden crate, a quantum chest and the machine hulls.
package com.gregtechceu.gtceu.common.data;

import com.gregtechceu.gtceu.api.block.MetaMachineBlock;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.common.machine.storage.CrateMachine;
import com.gregtechceu.gtceu.common.machine.storage.QuantumChestMachine;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;

public final class GTBlocks {
    public static final Block WOOD_CRATE = register("wood_crate", new MetaMachineBlock(holder -> new CrateMachine(holder, 27)));
    public static final Block LV_QUANTUM_CHEST = register("lv_quantum_chest", new MetaMachineBlock(holder -> new QuantumChestMachine(holder, 4_000_000L)));
    public static final Block LV_MACHINE_HULL = register("lv_machine_hull", new Block());
    public static final Block MV_MACHINE_HULL = register("mv_machine_hull", new Block());
    public static final Block HV_MACHINE_HULL = register("hv_machine_hull", new Block());

    static {
        // Machines offer their inventories to other mods through the item handler capability.
        Capabilities.ItemHandler.BLOCK.registerProvider((level, pos, state, be, side) -> {
            MetaMachine machine = MetaMachine.getMachine(level, pos);
            return machine instanceof CrateMachine crate ? crate.inventory : machine instanceof QuantumChestMachine chest ? chest.getItemHandlerCap(side, true) : null;
        });
    }

    private static Block register(String name, Block block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("gtceu", name);
        BuiltInRegistries.BLOCK.register(id, block);
        BuiltInRegistries.ITEM.register(id, new Item());
        return block;
    }

    private GTBlocks() {}
}
