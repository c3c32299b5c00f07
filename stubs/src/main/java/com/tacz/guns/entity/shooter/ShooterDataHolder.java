// Stand-in for TaCZ's ShooterDataHolder: what one living shooter has drawn, whether it aims, reloads, needs a bolt.
package com.tacz.guns.entity.shooter;

import java.util.function.Supplier;
import net.minecraft.world.item.ItemStack;

public class ShooterDataHolder {
    /** The drawn gun, or null when nothing is drawn. */
    public Supplier<ItemStack> currentGunItem;
    public boolean isAiming;
    /** Game time at which the running reload completes, or -1 when not reloading. */
    public long reloadFinishTime = -1;
}
