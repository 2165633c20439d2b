// Stand-in for the Paper server API: the registrar of brigadier commands, which also runs them.
package io.papermc.paper.command.brigadier;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public class Commands {

    private final Map<String, LiteralCommandNode<CommandSourceStack>> roots = new HashMap<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Keeps the root under its name and each alias. */
    public void register(LiteralCommandNode<CommandSourceStack> node, String description, Collection<String> aliases) {
        roots.put(node.getName(), node);
        aliases.forEach(alias -> roots.put(alias, node));
    }

    /**
     * Walks the words down the tree and runs the last node's command; false when no root has the
     * first word. A node the sender may not use, a word no child takes, or a node without a
     * command leaves the command unknown or incomplete.
     */
    public boolean dispatch(CommandSender sender, String[] words) {
        LiteralCommandNode<CommandSourceStack> root = roots.get(words[0].toLowerCase());
        if (root == null) {
            return false;
        }
        CommandContext<CommandSourceStack> context = new CommandContext<>(new CommandSourceStack(sender));
        CommandNode<CommandSourceStack> node = root.canUse(context.getSource()) ? root : null;
        for (int i = 1; i < words.length && node != null; i++) {
            node = node.child(words[i], context);
        }
        if (node == null || node.getCommand() == null) {
            sender.sendMessage(Component.text("Unknown or incomplete command: " + String.join(" ", words)));
        } else {
            node.getCommand().run(context);
        }
        return true;
    }
}
