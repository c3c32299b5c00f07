// Stand-in for Minecraft's MutableComponent: text that further components can be appended to.
package net.minecraft.network.chat;

public final class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) { this.text = new StringBuilder(text); }

    /**
     * Copies in only the sibling's text; the game keeps the sibling and its style.
     */
    public MutableComponent append(Component sibling) { text.append(sibling.getString()); return this; }
    public MutableComponent append(String sibling) { text.append(sibling); return this; }
    @Override public String getString() { return text.toString(); }
    @Override public String toString() { return getString(); }
    @Override public boolean equals(Object o) { return o instanceof Component c && c.getString().equals(getString()); }
    @Override public int hashCode() { return getString().hashCode(); }
}
