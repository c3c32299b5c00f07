// Stand-in for AE2's cable bus block entity: a cable with parts on its sides.
package appeng.blockentity.networking;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.parts.reporting.TerminalPart;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CableBusBlockEntity extends BlockEntity implements IPartHost {
    private final Map<Direction, IPart> parts = new EnumMap<>(Direction.class);

    public CableBusBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    @Override public IPart getPart(Direction side) { return side == null ? null : parts.get(side); }
    /** Mounts a terminal on a side, as a player placing the part item does. */
    public TerminalPart addTerminal(Direction side) { TerminalPart part = new TerminalPart(this); parts.put(side, part); setChanged(); return part; }
}
