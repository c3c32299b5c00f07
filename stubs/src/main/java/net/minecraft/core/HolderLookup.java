// Stand-in for Minecraft's HolderLookup: its Provider is the registry context passed to NBT save/load.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Registry context for (de)serialisation; the stand-ins read BuiltInRegistries directly. */
    interface Provider { }
}
