// Stand-in for Minecraft's TagParser: reads the plain-text (SNBT) form that Tag.toString() writes.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public final class TagParser {
    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    /** Parses a compound such as {a:1,b:"x",c:[I;1,2]}; throws IllegalArgumentException on bad text. */
    public static CompoundTag parseTag(String text) {
        // Bad text throws the unchecked IllegalArgumentException; the game's parser throws the
        // checked CommandSyntaxException.
        TagParser p = new TagParser(text);
        Tag tag = p.value();
        p.skip();
        if (p.pos != text.length()) throw p.error("Trailing data");
        if (!(tag instanceof CompoundTag c)) throw p.error("Expected a compound");
        return c;
    }

    static boolean isUnquoted(int c) { return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+'; }

    private IllegalArgumentException error(String why) { return new IllegalArgumentException(why + " at position " + pos + ": " + s); }
    private void skip() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }
    private char peek() { skip(); if (pos >= s.length()) throw error("Unexpected end"); return s.charAt(pos); }
    private void expect(char c) { if (peek() != c) throw error("Expected '" + c + "'"); pos++; }

    private Tag value() {
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.valueOf(quoted());
        return scalar(word());
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek() == '}') { pos++; return tag; }
        do {
            char c = peek();
            String key = c == '"' || c == '\'' ? quoted() : word();
            expect(':');
            tag.put(key, value());
        } while (next('}'));
        return tag;
    }

    private Tag list() {
        expect('[');
        // Only int and long arrays are read; the game also reads byte arrays written as [B;...].
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "IL".indexOf(s.charAt(pos)) >= 0) {
            char kind = s.charAt(pos); pos += 2;
            List<Long> values = new ArrayList<>();
            if (peek() == ']') pos++;
            else do values.add(((NumericTag) scalar(word())).getAsLong()); while (next(']'));
            return kind == 'I' ? new IntArrayTag(values.stream().mapToInt(Long::intValue).toArray()) : new LongArrayTag(values.stream().mapToLong(Long::longValue).toArray());
        }
        ListTag list = new ListTag();
        if (peek() == ']') { pos++; return list; }
        do list.add(value()); while (next(']'));
        return list;
    }

    /** After an element: true at ',', false at the closing bracket. */
    private boolean next(char close) {
        char c = peek(); pos++;
        if (c == ',') return true;
        if (c == close) return false;
        pos--; throw error("Expected ',' or '" + close + "'");
    }

    private String word() {
        skip(); int start = pos;
        while (pos < s.length() && isUnquoted(s.charAt(pos))) pos++;
        if (start == pos) throw error("Expected a value");
        return s.substring(start, pos);
    }

    private String quoted() {
        char q = s.charAt(pos++); StringBuilder b = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (c == q) return b.toString();
            // Any character after a backslash is kept as is; the game accepts only an escaped
            // backslash or quote and rejects others.
            b.append(c == '\\' && pos < s.length() ? s.charAt(pos++) : c);
        }
        throw error("Unclosed string");
    }

    private static Tag scalar(String w) {
        try {
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String body = w.substring(0, w.length() - 1);
            // No s suffix for shorts exists, so 5s stays a string where the game reads a short.
            switch (last) {
                case 'b': if (!body.isEmpty() && body.matches("[-+]?\\d+")) return ByteTag.valueOf(Byte.parseByte(body)); break;
                case 'l': return LongTag.valueOf(Long.parseLong(body));
                case 'f': return FloatTag.valueOf(Float.parseFloat(body));
                case 'd': return DoubleTag.valueOf(Double.parseDouble(body));
                default: break;
            }
            if (w.matches("[-+]?\\d+")) return IntTag.valueOf(Integer.parseInt(w));
            if (w.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) return DoubleTag.valueOf(Double.parseDouble(w));
        } catch (NumberFormatException ignored) {
            // not a number: falls through to a string
        }
        if (w.equals("true") || w.equals("false")) return ByteTag.valueOf(w.equals("true"));
        return StringTag.valueOf(w);
    }
}
