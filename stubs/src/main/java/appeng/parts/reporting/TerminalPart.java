// Stand-in for AE2's terminal part: a screen on a cable bus side showing the network storage.
package appeng.parts.reporting;

import appeng.api.networking.IGridNode;
import appeng.api.parts.IPart;
import appeng.api.storage.ITerminalHost;
import appeng.api.storage.MEStorage;
import appeng.me.storage.NetworkStorage;
import net.minecraft.world.level.block.entity.BlockEntity;

public class TerminalPart implements IPart, ITerminalHost {
    private final BlockEntity host;
    /** Active while the host block entity is still the one placed at its position. */
    private final IGridNode node;

    public TerminalPart(BlockEntity host) {
        this.host = host;
        // The node is active once placed, with no power or channel check, unlike AE2.
        this.node = () -> host.getLevel() != null && host.getLevel().getBlockEntity(host.getBlockPos()) == host;
    }

    /** No node until the host is placed in a level. */
    @Override public IGridNode getGridNode() { return host.getLevel() == null ? null : node; }
    @Override public MEStorage getInventory() { return host.getLevel() == null ? null : NetworkStorage.of(host.getLevel()); }
}
