// Stand-in for GTCEu's CrateMachine: a crate whose slots are a plain item inventory.
package com.gregtechceu.gtceu.common.machine.storage;

import com.gregtechceu.gtceu.api.blockentity.MetaMachineBlockEntity;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import net.neoforged.neoforge.items.ItemStackHandler;

public class CrateMachine extends MetaMachine {
    public final ItemStackHandler inventory;

    public CrateMachine(MetaMachineBlockEntity holder, int slots) {
        super(holder);
        this.inventory = new ItemStackHandler(slots) {
            @Override protected void onContentsChanged(int slot) { holder.setChanged(); }
        };
    }
}
