// Stand-in for the game's command library: a whole-number argument within optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ArgumentTypeInteger implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private ArgumentTypeInteger(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static ArgumentTypeInteger integer() {
        return integer(Integer.MIN_VALUE);
    }

    public static ArgumentTypeInteger integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static ArgumentTypeInteger integer(int min, int max) {
        return new ArgumentTypeInteger(min, max);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        int value;
        try {
            value = Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected integer, found '" + word + "'");
        }
        if (value < min) {
            throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
        }
        if (value > max) {
            throw new CommandSyntaxException("Integer must not be more than " + max + ", found " + value);
        }
        return value;
    }
}
