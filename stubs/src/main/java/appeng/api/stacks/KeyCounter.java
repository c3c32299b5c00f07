// Stand-in for AE2's KeyCounter: amounts per key, iterated as (key, long value) entries.
package appeng.api.stacks;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class KeyCounter implements Iterable<KeyCounter.Entry> {
    public record Entry(AEKey key, long value) {
        public AEKey getKey() { return key; }
        public long getLongValue() { return value; }
    }

    private final Map<AEKey, Long> amounts = new LinkedHashMap<>();

    public void add(AEKey key, long amount) { amounts.merge(key, amount, Long::sum); }
    @Override public Iterator<Entry> iterator() { return amounts.entrySet().stream().map(e -> new Entry(e.getKey(), e.getValue())).iterator(); }
}
