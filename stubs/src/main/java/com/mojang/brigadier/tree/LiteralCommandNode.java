// Stand-in for brigadier: a node matched by its own name.
package com.mojang.brigadier.tree;

import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public class LiteralCommandNode<S> extends CommandNode<S> {

    public LiteralCommandNode(String literal, Predicate<S> requirement, Command<S> command, List<CommandNode<S>> children) {
        super(literal, null, requirement, command, children);
    }
}
