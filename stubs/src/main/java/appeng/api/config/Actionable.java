// Stand-in for AE2's Actionable: whether a storage operation is only simulated or really done.
package appeng.api.config;

public enum Actionable { SIMULATE, MODULATE }
