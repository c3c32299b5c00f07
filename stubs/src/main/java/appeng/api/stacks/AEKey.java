// Stand-in for AE2's AEKey: the kind of thing a network stores (items here).
package appeng.api.stacks;

public abstract class AEKey {
}
