// Stand-in for the game's command library: holds the registered command tree and runs a typed line
// against it, one space-separated word per node.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilderLiteral;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    /**
     * A root registered twice is merged into the first.
     */
    public CommandNode<S> register(ArgumentBuilderLiteral<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        for (String word : input.trim().split(" +")) {
            node = next(node, word, context);
        }
        if (node.command == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return node.command.run(context);
    }

    /**
     * A literal that matches wins over an argument; a node whose requirement fails is hidden.
     */
    private CommandNode<S> next(CommandNode<S> node, String word, CommandContext<S> context)
            throws CommandSyntaxException {
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.children.values()) {
            if (child.type == null && child.name.equals(word) && child.requirement.test(context.getSource())) {
                return child;
            }
        }
        for (CommandNode<S> child : node.children.values()) {
            if (child.type != null && child.requirement.test(context.getSource())) {
                try {
                    context.arguments.put(child.name, child.type.parse(word));
                    return child;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown command or argument: " + word);
    }
}
