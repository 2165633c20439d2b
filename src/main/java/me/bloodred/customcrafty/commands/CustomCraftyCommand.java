/*
 * Handles the /cc command and its tab completion: onCommand checks the admin permission, then
 * dispatches on the first argument to help, reload, list, create or remove. Each handler collects
 * its output lines and passes them to sendFormattedResponse, so every reply gets the same
 * separator-framed layout. Recipe data is read and changed through the shared RecipeManager, and
 * creation is handed to the GUIManager. The plugin reference comes from
 * CustomCraftyPlugin.getInstance(), so an instance must be built only after the plugin's onEnable
 * has set it.
 */
package me.bloodred.customcrafty.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.bloodred.customcrafty.CustomCraftyPlugin;
import me.bloodred.customcrafty.managers.GUIManager;
import me.bloodred.customcrafty.managers.RecipeManager;
import me.bloodred.customcrafty.models.CustomRecipe;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Serves both as executor and tab completer; both paths check the same admin permission first.
 */
public class CustomCraftyCommand implements CommandExecutor, TabCompleter {
    
    private final RecipeManager recipeManager;
    private final GUIManager guiManager;
    private final CustomCraftyPlugin plugin;
    /**
     * Built once and reused inside every reply's header.
     */
    private static final Component PLUGIN_NAME_FORMATTED = 
            Component.text("CustomCrafty").color(TextColor.color(0x964B00)).decorate(TextDecoration.BOLD);
    /**
     * Dark rule line framing each reply section; sent between and around the header, title and
     * content.
     */
    private static final Component SEPARATOR = 
            Component.text("---------------------------------").color(TextColor.color(0x252525));
    
    /**
     * Takes managers as arguments but the plugin from the static accessor, so building it before
     * the plugin enables leaves plugin null and breaks every reply.
     */
    public CustomCraftyCommand(RecipeManager recipeManager, GUIManager guiManager) {
        this.recipeManager = recipeManager;
        this.guiManager = guiManager;
        this.plugin = CustomCraftyPlugin.getInstance();
    }
    
    /**
     * Sends a formatted response message to the CommandSender with consistent styling
     */
    private void sendFormattedResponse(CommandSender sender, String title, List<Component> contentLines, NamedTextColor titleColor) {
        // Send separator
        sender.sendMessage(SEPARATOR);

        
        // Send plugin name prefix
        Component commandPrefix = Component.text("[").color(TextColor.color(0x252525))
                .append(PLUGIN_NAME_FORMATTED)
                .append(Component.text("] ").color(TextColor.color(0x252525)))
                .append(Component.text("(v" + plugin.getDescription().getVersion() + ")").color(TextColor.color(0x252525)));
        // The header repeats the plugin version, read from its description on each reply.
        sender.sendMessage(commandPrefix);
        sender.sendMessage(SEPARATOR);
        
        // Send title if provided
        if (title != null && !title.isEmpty()) {
            // The title colour varies by caller, for example red for errors, aqua for help and
            // green for success.
            Component titleComponent = Component.text(title).color(titleColor).decorate(TextDecoration.BOLD);
            sender.sendMessage(titleComponent);
            sender.sendMessage(SEPARATOR);
        }
        
        // Send content lines
        for (Component line : contentLines) {
            // Lines are sent one message each, in list order; an empty list still gets the framing
            // separators. For example, a titled reply with one content line sends 7 messages:
            // separator, header, separator, title, separator, line, separator. Without a title it
            // sends 5.
            sender.sendMessage(line);
        }
        
        // End with separator
        sender.sendMessage(SEPARATOR);
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check runs before any dispatch, so even help is hidden from senders
        // without the admin node.
        if (!sender.hasPermission("customcrafty.admin")) {
            sender.sendMessage(plugin.getPrefix().append(Component.text("You don't have permission to use this command!").color(TextColor.color(0xff0000))));
            return true;
        }
        
        // A bare /cc behaves like /cc help.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        
        // Only the subcommand is lower-cased, so "LIST" works, while the recipe name in args[1] is
        // passed on as typed.
        switch (args[0].toLowerCase()) {
            case "help":
                sendHelp(sender);
                break;
            case "reload":
                handleReload(sender);
                break;
            case "list":
                handleList(sender);
                break;
            case "create":
                // Arguments after the name are ignored; "/cc create a b" creates "a".
                if (args.length < 2) {
                    List<Component> errorLines = Arrays.asList(
                        Component.text("Usage: /cc create <name>").color(NamedTextColor.RED)
                    );
                    sendFormattedResponse(sender, "Error", errorLines, NamedTextColor.RED);
                    return true;
                }
                handleCreate(sender, args[1]);
                break;
            case "remove":
                if (args.length < 2) {
                    List<Component> errorLines = Arrays.asList(
                        Component.text("Usage: /cc remove <name>").color(NamedTextColor.RED)
                    );
                    sendFormattedResponse(sender, "Error", errorLines, NamedTextColor.RED);
                    return true;
                }
                handleRemove(sender, args[1]);
                break;
            default:
                // Unknown subcommands get an error reply here rather than Bukkit's usage text.
                List<Component> invalidLines = Arrays.asList(
                    Component.text("Unknown command. Use /cc help for available commands.").color(NamedTextColor.RED)
                );
                sendFormattedResponse(sender, "Error", invalidLines, NamedTextColor.RED);
                break;
        }
        
        // Always true, so Bukkit never prints the command's usage message; errors are reported
        // through sendFormattedResponse instead.
        return true;
    }
    
    public void sendHelp(CommandSender sender) {
        // Static help text; it must be kept in step with the switch in onCommand and the
        // subcommand list used for tab completion.
        List<Component> helpLines = Arrays.asList(
            Component.text("/cc reload").color(NamedTextColor.GOLD)
                .append(Component.text(" - ").color(TextColor.color(0x252525)))
                .append(Component.text("Reload the plugin configuration").color(NamedTextColor.GRAY)),
            Component.text("/cc list").color(NamedTextColor.GOLD)
                .append(Component.text(" - ").color(TextColor.color(0x252525)))
                .append(Component.text("List all custom recipes").color(NamedTextColor.GRAY)),
            Component.text("/cc create <name>").color(NamedTextColor.GOLD)
                .append(Component.text(" - ").color(TextColor.color(0x252525)))
                .append(Component.text("Open GUI to create a new recipe").color(NamedTextColor.GRAY)),
            Component.text("/cc remove <name>").color(NamedTextColor.GOLD)
                .append(Component.text(" - ").color(TextColor.color(0x252525)))
                .append(Component.text("Remove an existing recipe").color(NamedTextColor.GRAY)),
            Component.text("/cc help").color(NamedTextColor.GOLD)
                .append(Component.text(" - ").color(TextColor.color(0x252525)))
                .append(Component.text("Show this help message").color(NamedTextColor.GRAY))
        );
        
        sendFormattedResponse(sender, "Command Help", helpLines, NamedTextColor.AQUA);
    }
    
    public void handleReload(CommandSender sender) {
        // The config is reloaded before the recipes, so loadRecipes sees the fresh file state; the
        // success reply is sent unconditionally once both calls return.
        plugin.reloadConfig();
        recipeManager.loadRecipes();
        List<Component> lines = Arrays.asList(
            Component.text("CustomCrafty configuration reloaded successfully!").color(NamedTextColor.GREEN)
        );
        sendFormattedResponse(sender, "Reload", lines, NamedTextColor.GREEN);
    }
    
    public void handleList(CommandSender sender) {
        // An empty recipe set gets a hint to use create instead of a bare zero count.
        if (recipeManager.getAllRecipes().isEmpty()) {
            List<Component> emptyLines = Arrays.asList(
                Component.text("No custom recipes found.").color(NamedTextColor.YELLOW),
                Component.text("Use ").color(NamedTextColor.GRAY)
                    .append(Component.text("/cc create <name>").color(NamedTextColor.GOLD))
                    .append(Component.text(" to create your first recipe.").color(NamedTextColor.GRAY))
            );
            sendFormattedResponse(sender, "Recipe List", emptyLines, NamedTextColor.YELLOW);
            return;
        }
        
        List<Component> recipeLines = new ArrayList<>();
        // Header line with the count, followed by an empty component that acts as a blank spacer
        // line.
        recipeLines.add(Component.text("Total recipes: ").color(NamedTextColor.AQUA)
            .append(Component.text(recipeManager.getAllRecipes().size()).color(NamedTextColor.WHITE)));
        recipeLines.add(Component.text(""));
        
        for (CustomRecipe recipe : recipeManager.getAllRecipes()) {
            // The enum constant name, lower-cased for display.
            String type = recipe.getType().name().toLowerCase();
            Component recipeLine = Component.text("• ").color(TextColor.color(0x252525))
                .append(Component.text(recipe.getId()).color(NamedTextColor.GOLD))
                .append(Component.text(" (").color(TextColor.color(0x252525)))
                .append(Component.text(type).color(NamedTextColor.BLUE))
                .append(Component.text(")").color(TextColor.color(0x252525)));
            
            // The display name is appended only when it differs from the id; a recipe whose name
            // equals its id shows just "• id (type)".
            if (!recipe.getName().equals(recipe.getId())) {
                recipeLine = recipeLine.append(Component.text(" - ").color(TextColor.color(0x252525)))
                    .append(Component.text(recipe.getName()).color(NamedTextColor.GRAY));
            }
            
            recipeLines.add(recipeLine);
        }
        
        sendFormattedResponse(sender, "Recipe List", recipeLines, NamedTextColor.YELLOW);
    }
    
    public void handleCreate(CommandSender sender, String recipeName) {
        // Creation needs an inventory GUI, so console and other non-player senders get an error
        // instead.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            guiManager.openRecipeCreationGUI(player, recipeName);
        } else {
            List<Component> errorLines = Arrays.asList(
                Component.text("Only players can create recipes!").color(NamedTextColor.RED)
            );
            sendFormattedResponse(sender, "Error", errorLines, NamedTextColor.RED);
        }
    }
    
    public void handleRemove(CommandSender sender, String recipeName) {
        // The lookup runs first so a missing name gets a hint reply and removeRecipe is never
        // called for it.
        if (recipeManager.getRecipe(recipeName) == null) {
            List<Component> errorLines = Arrays.asList(
                Component.text("Recipe '").color(NamedTextColor.RED)
                    .append(Component.text(recipeName).color(NamedTextColor.GOLD))
                    .append(Component.text("' not found!").color(NamedTextColor.RED)),
                Component.text("Use ").color(NamedTextColor.GRAY)
                    .append(Component.text("/cc list").color(NamedTextColor.GOLD))
                    .append(Component.text(" to see available recipes.").color(NamedTextColor.GRAY))
            );
            sendFormattedResponse(sender, "Error", errorLines, NamedTextColor.RED);
            return;
        }
        
        // The success reply echoes the name as the sender typed it.
        recipeManager.removeRecipe(recipeName);
        List<Component> successLines = Arrays.asList(
            Component.text("Recipe '").color(NamedTextColor.GREEN)
                .append(Component.text(recipeName).color(NamedTextColor.GOLD))
                .append(Component.text("' removed successfully!").color(NamedTextColor.GREEN))
        );
        sendFormattedResponse(sender, "Recipe Removed", successLines, NamedTextColor.GREEN);
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        // Unauthorized senders get an empty list, matching the permission check in onCommand.
        if (!sender.hasPermission("customcrafty.admin")) {
            return completions;
        }
        
        // The first argument is matched by prefix against the lower-cased subcommand names; for
        // example "re" yields "reload" and "remove", and an empty argument yields all five.
        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            List<String> subCommands = Arrays.asList("help", "reload", "list", "create", "remove");
            
            for (String subCommand : subCommands) {
                if (subCommand.startsWith(partial)) {
                    completions.add(subCommand);
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("remove")) {
            // Only remove completes names; matching is case-insensitive, but the suggestion keeps
            // the id's own case, so typing "ap" offers "Apple" for an id "Apple".
            String partial = args[1].toLowerCase();
            
            for (CustomRecipe recipe : recipeManager.getAllRecipes()) {
                if (recipe.getId().toLowerCase().startsWith(partial)) {
                    completions.add(recipe.getId());
                }
            }
        }
        
        return completions;
    }
}
