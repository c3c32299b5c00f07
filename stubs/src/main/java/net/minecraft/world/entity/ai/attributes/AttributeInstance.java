// Stand-in for Minecraft's AttributeInstance: one entity's value of an attribute (base value, no modifiers).
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.baseValue = attribute.getDefaultValue(); }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { this.baseValue = value; }
    /**
     * Modifiers are ignored here, whereas Minecraft applies them to the base value.
     */
    public double getValue() { return baseValue; }
}
