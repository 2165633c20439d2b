// Stand-in for brigadier: a node of a command tree; a literal node when it has no argument type.
package com.mojang.brigadier.tree;

import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

public class CommandNode<S> {

    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final List<CommandNode<S>> children;

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command,
            List<CommandNode<S>> children) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.children = List.copyOf(children);
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** The first usable child that takes the word, its argument put in the context; or null. */
    public CommandNode<S> child(String word, CommandContext<S> context) {
        for (CommandNode<S> child : children) {
            if (child.canUse(context.getSource()) && (child.type != null || child.name.equals(word))) {
                if (child.type != null) {
                    context.putArgument(child.name, child.type.parse(word));
                }
                return child;
            }
        }
        return null;
    }
}
