// Stand-in for Brigadier's DoubleArgumentType: a double of at least a minimum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;

    private DoubleArgumentType(double min) { this.min = min; }

    public static DoubleArgumentType doubleArg() { return doubleArg(-Double.MAX_VALUE); }
    /**
     * This gives a lower bound only; real Brigadier's doubleArg also takes an upper bound.
     */
    public static DoubleArgumentType doubleArg(double min) { return new DoubleArgumentType(min); }
    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        double value = reader.readDouble();
        if (value < min) throw new CommandSyntaxException("Double must not be less than " + min + ", found " + value);
        return value;
    }
}
