// Stand-in for Minecraft's ListTag: an ordered list of tags of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() { }

    /** Element type, or TAG_END while empty. */
    public int getElementType() { return type; }
    public CompoundTag getCompound(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    /**
     * Any number tag is read and converted here; the game's getDouble and getFloat give 0 unless
     * the element is exactly a double or float tag.
     */
    public double getDouble(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.getAsDouble() : 0; }
    public float getFloat(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.getAsFloat() : 0; }
    public String getString(int i) { return i >= 0 && i < size() ? get(i).getAsString() : ""; }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag tag) { check(tag); return list.set(i, tag); }
    @Override public void add(int i, Tag tag) { check(tag); list.add(i, tag); }
    @Override public Tag remove(int i) { Tag old = list.remove(i); if (list.isEmpty()) type = TAG_END; return old; }

    private void check(Tag tag) {
        if (type != TAG_END && tag.getId() != type && !list.isEmpty()) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        type = tag.getId();
    }

    @Override public byte getId() { return TAG_LIST; }
    @Override public ListTag copy() { ListTag copy = new ListTag(); for (Tag t : list) copy.add(t.copy()); return copy; }
    @Override public String toString() { return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
}
