// Stand-in for Brigadier's CommandDispatcher: a tree of registered commands that parses and runs a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private record Match<S>(Command<S> command, Map<String, Object> arguments) { }

    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() { return root; }

    /** Parses the line along the nodes the source may use (literals before arguments) and runs the matched command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        Match<S> match = match(root, new StringReader(input), source, new LinkedHashMap<>(), error);
        if (match == null) throw error[0] != null ? error[0] : new CommandSyntaxException("Unknown or incomplete command: " + input);
        return match.command().run(new CommandContext<>(source, input, match.arguments()));
    }

    private Match<S> match(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, CommandSyntaxException[] error) {
        if (!reader.canRead()) return node != root && node.getCommand() != null ? new Match<>(node.getCommand(), arguments) : null;
        if (node != root) {
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int start = reader.getCursor();
        // Literal children are tried before argument children, and an argument is still tried
        // after a matching literal whose branch failed; real Brigadier tries only the matching
        // literal when one matches the word, and otherwise each argument.
        for (CommandNode<S> child : node.getChildren().stream().sorted(Comparator.comparing(c -> !c.isLiteral())).toList()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                if (value == null) continue;
                if (reader.canRead() && reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data at: " + reader.getRemaining());
                Map<String, Object> next = new LinkedHashMap<>(arguments);
                if (!child.isLiteral()) next.put(child.getName(), value);
                Match<S> found = match(child, reader, source, next, error);
                if (found != null) return found;
            } catch (CommandSyntaxException e) {
                if (error[0] == null) error[0] = e;
            }
        }
        return null;
    }
}
