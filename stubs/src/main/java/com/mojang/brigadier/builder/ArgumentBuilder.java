// Stand-in for brigadier: builds a command node with its requirement, command and children.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

/**
 * then() keeps duplicate child names apart; brigadier merges children of the same name.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    protected final List<CommandNode<S>> children = new ArrayList<>();
    protected Predicate<S> requirement = source -> true;
    protected Command<S> command;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child.build());
        return getThis();
    }

    public T requires(Predicate<S> value) {
        requirement = value;
        return getThis();
    }

    public T executes(Command<S> value) {
        command = value;
        return getThis();
    }

    protected abstract T getThis();

    public abstract CommandNode<S> build();
}
