// Stand-in for AE2's ME chest: a block with a built-in terminal onto the level's network storage.
package appeng.blockentity.storage;

import appeng.api.storage.ITerminalHost;
import appeng.api.storage.MEStorage;
import appeng.me.storage.NetworkStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MEChestBlockEntity extends BlockEntity implements ITerminalHost {
    public MEChestBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    @Override public MEStorage getInventory() { return level == null ? null : NetworkStorage.of(level); }
}
