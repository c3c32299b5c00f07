// Stand-in for TaCZ's ModernKineticGunItem: the one item every TaCZ gun stack uses.
package com.tacz.guns.item;

import com.tacz.guns.api.item.IGun;
import net.minecraft.world.item.Item;

public class ModernKineticGunItem extends Item implements IGun {
    public ModernKineticGunItem() { super(1, 0); }
}
