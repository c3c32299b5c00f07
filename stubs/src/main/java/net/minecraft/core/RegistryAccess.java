// Stand-in for Minecraft's RegistryAccess: the registry context a level or server hands to NBT code.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() { };
}
