// Stand-in for the game's command library: a literal word in the command tree.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;

public class ArgumentBuilderLiteral<S> extends ArgumentBuilder<S, ArgumentBuilderLiteral<S>> {
    private final String literal;

    private ArgumentBuilderLiteral(String literal) {
        this.literal = literal;
    }

    public static <S> ArgumentBuilderLiteral<S> literal(String name) {
        return new ArgumentBuilderLiteral<>(name);
    }

    @Override
    public CommandNode<S> build() {
        return build(literal, null);
    }
}
