// Stand-in for the game's command library (a fork with class names of its own): what a node runs.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
