// Stand-in for AE2's ITerminalHost: something a terminal view of the network storage is opened on.
package appeng.api.storage;

public interface ITerminalHost {
    MEStorage getInventory();
}
