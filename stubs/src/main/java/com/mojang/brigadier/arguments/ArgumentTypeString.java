// Stand-in for the game's command library: a single-word string argument.
package com.mojang.brigadier.arguments;

public class ArgumentTypeString implements ArgumentType<String> {
    public static ArgumentTypeString word() {
        return new ArgumentTypeString();
    }

    @Override
    public String parse(String word) {
        return word;
    }
}
