// Stand-in for Brigadier's StringReader: a cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) skip(); }

    /** Reads up to the next whitespace (ids like "minecraft:stone", names, selectors, numbers). */
    public String readUnquotedString() {
        // This reads every character up to whitespace, so a ':' or '@' stays in the word; real
        // Brigadier stops at the first character outside digits, letters, '_', '-', '.' and '+'.
        int start = cursor;
        while (canRead() && !Character.isWhitespace(peek())) skip();
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') throw new CommandSyntaxException("Expected quote to start a string");
        skip();
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = read();
            // A backslash escapes any character here; real Brigadier allows only the quote or a
            // backslash after one, and also accepts single quotes.
            if (c == '\\' && canRead()) out.append(read());
            else if (c == '"') return out.toString();
            else out.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException { return canRead() && peek() == '"' ? readQuotedString() : readUnquotedString(); }

    public int readInt() throws CommandSyntaxException {
        String text = readUnquotedString();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException(text.isEmpty() ? "Expected integer" : "Invalid integer '" + text + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        String text = readUnquotedString();
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException(text.isEmpty() ? "Expected double" : "Invalid double '" + text + "'");
        }
    }
}
