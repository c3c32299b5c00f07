// Stand-in for Minecraft's DataFixTypes: the data-fixer kind of a saved file (the stand-ins never upgrade data).
package net.minecraft.util.datafix;

/**
 * The game has one value per kind of saved file.
 */
public enum DataFixTypes { SAVED_DATA }
