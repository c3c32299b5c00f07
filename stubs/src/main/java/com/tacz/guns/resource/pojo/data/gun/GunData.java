// Stand-in for TaCZ's GunData: magazine size, fire modes, bolt action, damage and fire rate of one gun.
package com.tacz.guns.resource.pojo.data.gun;

import com.tacz.guns.api.item.gun.FireMode;
import java.util.List;

public final class GunData {
    private final int ammoAmount, roundsPerMinute;
    private final List<FireMode> fireModes;
    private final boolean boltAction;
    private final float damage;

    public GunData(int ammoAmount, List<FireMode> fireModes, boolean boltAction, float damage, int roundsPerMinute) {
        this.ammoAmount = ammoAmount;
        this.fireModes = List.copyOf(fireModes);
        this.boltAction = boltAction;
        this.damage = damage;
        this.roundsPerMinute = roundsPerMinute;
    }

    public int getAmmoAmount() { return ammoAmount; }
    public List<FireMode> getFireModeSet() { return fireModes; }
    public boolean isBoltAction() { return boltAction; }
    public float getDamage() { return damage; }
    public int getRoundsPerMinute() { return roundsPerMinute; }
    /** Ticks between two shots at this gun's fire rate. */
    public int getShootIntervalTicks() { return Math.max(1, 1200 / Math.max(1, roundsPerMinute)); }
}
