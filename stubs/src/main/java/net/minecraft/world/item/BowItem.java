// Stand-in for Minecraft's BowItem: the bow (drawn and shot by the goals that hold it).
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem() { super(1, 384); }
}
