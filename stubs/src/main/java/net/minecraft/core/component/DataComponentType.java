// Stand-in for Minecraft's DataComponentType: a kind of item stack data with its id and NBT form.
package net.minecraft.core.component;

import net.minecraft.nbt.CompoundTag;

public final class DataComponentType<T> {
    /** Writes a value under the key of an item stack's "components" tag. */
    @FunctionalInterface public interface Writer<T> { void write(CompoundTag components, String key, T value); }
    /** Reads the value stored under the key. */
    @FunctionalInterface public interface Reader<T> { T read(CompoundTag components, String key); }

    private final String id;
    private final Writer<T> writer;
    private final Reader<T> reader;

    public DataComponentType(String id, Writer<T> writer, Reader<T> reader) {
        this.id = id;
        this.writer = writer;
        this.reader = reader;
    }

    public String id() { return id; }
    public void write(CompoundTag components, Object value) { @SuppressWarnings("unchecked") T typed = (T) value; writer.write(components, id, typed); }
    public T read(CompoundTag components) { return reader.read(components, id); }
    @Override public String toString() { return id; }
}
