// Stand-in for NeoForge's IEntityExtension: what NeoForge adds to every entity (persistent data).
package net.neoforged.neoforge.common.extensions;

import net.minecraft.nbt.CompoundTag;

public interface IEntityExtension {
    /** Data kept with the entity across saves (stored under "NeoForgeData"). */
    CompoundTag getPersistentData();
}
