// Stand-in for AE2's network storage: one ME network per level, a plain key -> amount store.
package appeng.me.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.level.Level;

public final class NetworkStorage implements MEStorage {
    private static final Map<Level, NetworkStorage> NETWORKS = new WeakHashMap<>();
    private final Map<AEKey, Long> stored = new LinkedHashMap<>();

    /** Every AE2 device of a level is connected to this one network. */
    public static synchronized NetworkStorage of(Level level) { return NETWORKS.computeIfAbsent(level, l -> new NetworkStorage()); }

    /**
     * Takes every positive amount in full with no capacity limit, unlike AE2, whose networks take
     * only what their storage cells can hold.
     */
    @Override public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (what == null || amount <= 0) return 0;
        if (mode == Actionable.MODULATE) stored.merge(what, amount, Long::sum);
        return amount;
    }

    @Override public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long have = stored.getOrDefault(what, 0L), taken = Math.min(have, Math.max(0, amount));
        if (mode == Actionable.MODULATE && taken > 0) { if (taken == have) stored.remove(what); else stored.put(what, have - taken); }
        return taken;
    }

    @Override public KeyCounter getAvailableStacks() { KeyCounter c = new KeyCounter(); stored.forEach(c::add); return c; }
}
