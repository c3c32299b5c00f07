/*
 * Counts the whole items of itemSize that fit in the free capacity, capped at count: capacity 100,
 * cargo 70 and size 8 give min(count, 3), and bad or full input gives 0.
 */
package dev.obrifen.gregnautics.gunsnbandits.landraid;

public final class CargoBudget {
    public static int fits(int capacity, int cargo, int itemSize, int count) {
        if (itemSize <= 0 || count <= 0 || cargo < 0 || capacity <= cargo) {
            return 0;
        }
        return Math.min(count, (capacity - cargo) / itemSize);
    }

    private CargoBudget() {
    }
}
