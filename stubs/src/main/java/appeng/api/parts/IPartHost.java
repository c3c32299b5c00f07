// Stand-in for AE2's IPartHost: a block holding parts on its sides.
package appeng.api.parts;

import net.minecraft.core.Direction;

public interface IPartHost {
    IPart getPart(Direction side);
}
