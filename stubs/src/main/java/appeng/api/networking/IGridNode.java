// Stand-in for AE2's IGridNode: a device's connection to its network.
package appeng.api.networking;

public interface IGridNode {
    boolean isActive();
}
