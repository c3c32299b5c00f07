// Stand-in for Minecraft's CrossbowItem: the crossbow (charged and shot by the goals that hold it).
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem() { super(1, 465); }
}
