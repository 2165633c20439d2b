/*
 * Registers the plugin's admin command through the server's command map. A main command named
 * customcrafty checks the customcrafty.admin permission, then passes execution and tab completion
 * to the shared command handler. A second command named cc forwards every call to that main
 * command, so both names behave the same.
 */
package me.bloodred.customcrafty.commands.registrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.bloodred.customcrafty.CustomCraftyPlugin;
import me.bloodred.customcrafty.commands.CustomCraftyCommand;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LegacyCommand {

    private final CustomCraftyPlugin plugin;
    private final CustomCraftyCommand commandHandler;

    public LegacyCommand(CustomCraftyPlugin plugin, CustomCraftyCommand commandHandler) {
        this.plugin = plugin;
        this.commandHandler = commandHandler;
    }

    /**
     * The first argument of each register call is the fallback prefix, so the commands are also
     * reachable as customcrafty:customcrafty and cc:cc. The main command already lists cc as an
     * alias, and the separate cc command gives that name a handler of its own.
     */
    public void registerCommands() {
        CustomCraftyBukkitCommand mainCommand = new CustomCraftyBukkitCommand();
        plugin.getServer().getCommandMap().register("customcrafty", mainCommand);
        plugin.getServer().getCommandMap().register("cc", new AliasBukkitCommand("cc", mainCommand));
    }

    private class CustomCraftyBukkitCommand extends BukkitCommand {

        public CustomCraftyBukkitCommand() {
            super("customcrafty", "Main command for CustomCrafty", "/customcrafty [reload|list|create|remove|help]",
                    Arrays.asList("cc"));
        }

        @Override
        public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
            // Returning true after the denial message stops Bukkit from also printing the usage
            // string, which it does when execute returns false.
            if (!sender.hasPermission("customcrafty.admin")) {
                sender.sendMessage(plugin.getPrefix()
                        .append(Component.text("You don't have permission to use this command!")
                                .color(TextColor.color(0xFF0000))));
                return true;
            }

            return commandHandler.onCommand(sender, this, commandLabel, args);
        }

        @Nullable
        @Override
        public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
            // Senders without permission get an empty list, so nothing is suggested.
            if (!sender.hasPermission("customcrafty.admin")) {
                return new ArrayList<>();
            }

            return commandHandler.onTabComplete(sender, this, alias, args);
        }
    }

    private static class AliasBukkitCommand extends BukkitCommand {

        private final CustomCraftyBukkitCommand parentCommand;

        public AliasBukkitCommand(String name, CustomCraftyBukkitCommand parentCommand) {
            super(name, "Alias for CustomCrafty command", "/" + name + " [reload|list|create|remove|help]", List.of());
            this.parentCommand = parentCommand;
        }

        @Override
        public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
            // The typed label is dropped and customcrafty is passed instead, so the handler sees
            // the same label whichever name was used. The permission check happens inside the
            // parent.
            return parentCommand.execute(sender, "customcrafty", args);
        }

        @NotNull
        @Override
        public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
            // The parent can hand back null, because its handler's result passes straight through.
            // Null is turned into an empty list to keep this method's not-null contract.
            List<String> result = parentCommand.tabComplete(sender, alias, args);
            return result != null ? result : new ArrayList<>();
        }
    }
}
