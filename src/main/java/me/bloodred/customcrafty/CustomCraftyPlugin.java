/*
 * Boots the custom-crafting plugin: onEnable creates one RecipeManager and hands it to the GUI
 * manager, the crafting listener and the command handler, so all of them share the same recipe
 * state. Command registration probes for the Paper lifecycle API and falls back to legacy
 * registration, and recipes are loaded only after listeners and commands are in place. onDisable
 * saves the recipes. The static instance and the shared chat prefix are read back by other
 * classes, and the scheduling helpers pass straight through to SchedulerUtil.
 */
package me.bloodred.customcrafty;

import me.bloodred.customcrafty.commands.CustomCraftyCommand;
import me.bloodred.customcrafty.commands.registrar.LegacyCommand;
import me.bloodred.customcrafty.commands.registrar.PaperMCCommand;
import me.bloodred.customcrafty.listeners.CraftingListener;
import me.bloodred.customcrafty.managers.GUIManager;
import me.bloodred.customcrafty.managers.RecipeManager;
import me.bloodred.customcrafty.utils.SchedulerUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bstats.bukkit.Metrics;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class; the server calls onEnable and onDisable, and the getters expose the managers
 * built in onEnable.
 */
public class CustomCraftyPlugin extends JavaPlugin {
    
    private RecipeManager recipeManager;
    private GUIManager guiManager;
    /**
     * Set as the first step of onEnable and null before that; CustomCraftyCommand reads it in its
     * constructor.
     */
    private static CustomCraftyPlugin instance;
    /**
     * Shared console and chat prefix, built once; getPrefix returns this same component so every
     * message shares the same bracketed look.
     */
    private static final Component PREFIX = Component.text("[").color(TextColor.color(0x252525))
            .append(Component.text("CustomCrafty").color(TextColor.color(0x964B00)).decorate(TextDecoration.BOLD))
            .append(Component.text("] ").color(TextColor.color(0x252525)));

    /**
     * Built after both managers exist and handed to whichever registrar succeeds.
     */
    private CustomCraftyCommand commandHandler;
    
    @Override
    public void onEnable() {
        // Must come first, because the CustomCraftyCommand built further down takes its plugin
        // reference from getInstance() and would otherwise get null.
        instance = this;
        
        // Save default config if it doesn't exist
        saveDefaultConfig();
        
        // Send startup message to console
        getServer().getConsoleSender().sendMessage(Component.text("Enabling CustomCrafty!!!").color(TextColor.color(0x00ff00))
                .append(Component.newline())
                .append(Component.text("╔═══╗─────╔╗──────╔═══╗─────╔═╦╗").color(TextColor.color(0x963B00)).decorate(TextDecoration.BOLD))
                .append(Component.newline())
                .append(Component.text("║╔═╗║────╔╝╚╗─────║╔═╗║─────║╔╝╚╗").color(TextColor.color(0x963B00)).decorate(TextDecoration.BOLD))
                .append(Component.newline())
                .append(Component.text("║║─╚╬╗╔╦═╩╗╔╬══╦╗╔╣║─╚╬═╦══╦╝╚╗╔╬╗─╔╗").color(TextColor.color(0x963B00)).decorate(TextDecoration.BOLD))
                .append(Component.newline())
                .append(Component.text("║║─╔╣║║║══╣║║╔╗║╚╝║║─╔╣╔╣╔╗╠╗╔╣║║║─║║").color(TextColor.color(0x963B00)).decorate(TextDecoration.BOLD))
                .append(Component.newline())
                .append(Component.text("║╚═╝║╚╝╠══║╚╣╚╝║║║║╚═╝║║║╔╗║║║║╚╣╚═╝║").color(TextColor.color(0x963B00)).decorate(TextDecoration.BOLD))
                .append(Component.newline())
                .append(Component.text("╚═══╩══╩══╩═╩══╩╩╩╩═══╩╝╚╝╚╝╚╝╚═╩═╗╔╝").color(TextColor.color(0x963B00)).decorate(TextDecoration.BOLD))
                .append(Component.newline())
                .append(Component.text("────────────────────────────────╔═╝║").color(TextColor.color(0x963B00)).decorate(TextDecoration.BOLD))
                .append(Component.newline())
                .append(Component.text("────────────────────────────────╚══╝").color(TextColor.color(0x963B00)).decorate(TextDecoration.BOLD)));
        
        // Metrics
        int pluginID = 26512;
        // Starts bStats metrics for this plugin; the numeric id is passed through as given.
        new Metrics(this, pluginID);
        
        // Initialize managers
        recipeManager = new RecipeManager(this);
        // The GUI gets the same RecipeManager as the listener and command handler, so recipes it
        // creates are visible to both.
        guiManager = new GUIManager(this, recipeManager);
        
        // Register listeners
        getServer().getPluginManager().registerEvents(new CraftingListener(recipeManager), this);
        // The GUI manager is registered as an event listener itself, so its own handlers receive
        // the events for the inventories it opens.
        getServer().getPluginManager().registerEvents(guiManager, this);
        
        // Register permissions
        registerPermissions();
        
        // Initialize command handler
        commandHandler = new CustomCraftyCommand(recipeManager, guiManager);
        
        // Try to register commands with Lifecycle API first, fallback to Legacy if needed
        registerCommands();
        
        // Load existing recipes
        recipeManager.loadRecipes();
        
        // Sent last, so it only appears once every earlier step has returned without throwing.
        getServer().getConsoleSender().sendMessage(PREFIX.append(Component.text("Plugin has been enabled!").color(TextColor.color(0x00ff00))));
    }
    
    /**
     * Two permissions: the admin node gates every /cc subcommand and defaults to operators only,
     * while the craft node defaults to everyone.
     */
    private void registerPermissions() {
        getServer().getPluginManager().addPermission(new Permission(
                "customcrafty.admin",
                "Allows access to all CustomCrafty commands",
                PermissionDefault.OP
        ));
        
        getServer().getPluginManager().addPermission(new Permission(
                "customcrafty.craft",
                "Allows using custom crafting recipes",
                PermissionDefault.TRUE
        ));
    }
    
    /**
     * Register commands with the Lifecycle API if it is available, otherwise with the Legacy API
     */
    private void registerCommands() {
        // Check if Lifecycle API is available
        boolean hasLifecycleAPI = false;
        // Class.forName is a presence check only: if the lifecycle event type can be loaded, the
        // Paper registration path is tried.
        try {
            Class.forName("io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType");
            hasLifecycleAPI = true;
        } catch (ClassNotFoundException e) {
            // Lifecycle API not available, will use Legacy API
            hasLifecycleAPI = false;
        }
        
        if (hasLifecycleAPI) {
            try {
                // Use PaperMC Lifecycle API
                PaperMCCommand paperMCCommand = new PaperMCCommand(this, commandHandler);
                // Any Exception thrown here, not just a missing class, sends control to the legacy
                // path below.
                paperMCCommand.registerCommands();
                getServer().getConsoleSender().sendMessage(PREFIX.append(Component.text("Commands registered using Lifecycle API").color(TextColor.color(0x00ff00))));
            } catch (Exception e) {
                // Fallback to Legacy if Lifecycle API fails
                getServer().getConsoleSender().sendMessage(PREFIX.append(Component.text("Lifecycle API failed, falling back to Legacy command registration").color(TextColor.color(0xffff00))));
                // Second attempt after the Paper path failed; registerLegacyCommands reports its
                // own success or failure.
                registerLegacyCommands();
            }
        } else {
            // Use Legacy API
            getServer().getConsoleSender().sendMessage(PREFIX.append(Component.text("Lifecycle API not available, using Legacy command registration").color(TextColor.color(0xffff00))));
            // Servers without the lifecycle classes go straight to legacy registration.
            registerLegacyCommands();
        }
    }
    
    /**
     * Register commands using Legacy API
     */
    private void registerLegacyCommands() {
        // Last resort: if this also throws, the plugin keeps running without commands and only
        // logs the error to the console.
        try {
            // Use Legacy command registration
            LegacyCommand legacyCommand = new LegacyCommand(this, commandHandler);
            legacyCommand.registerCommands();
            getServer().getConsoleSender().sendMessage(PREFIX.append(Component.text("Commands registered using Legacy API").color(TextColor.color(0x00ff00))));
        } catch (Exception ex) {
            getServer().getConsoleSender().sendMessage(PREFIX.append(Component.text("Failed to register commands with both APIs!").color(TextColor.color(0xff0000))));
            getServer().getConsoleSender().sendMessage(PREFIX.append(Component.text("Command registration failed: " + ex.getMessage()).color(TextColor.color(0xff0000))));
        }
    }

    
    @Override
    public void onDisable() {
        // Save recipes before disabling
        if (recipeManager != null) {
            // Guarded because onDisable can run even when onEnable stopped before the manager was
            // assigned.
            recipeManager.saveRecipes();
        }
        
        getServer().getConsoleSender().sendMessage(PREFIX.append(Component.text("Plugin has been disabled!").color(TextColor.color(0xff0000))));
    }
    
    /**
     * Returns null until onEnable has run.
     */
    public static CustomCraftyPlugin getInstance() {
        return instance;
    }
    
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }
    
    public GUIManager getGUIManager() {
        return guiManager;
    }
    
    public Component getPrefix() {
        return PREFIX;
    }
    
    /**
     * Schedule a task through SchedulerUtil
     */
    public void scheduleTask(Runnable task, boolean async) {
        // Passes this plugin as the owner so SchedulerUtil can choose sync or async execution from
        // the flag.
        SchedulerUtil.scheduleTask(this, task, async);
    }
    
    /**
     * Schedule a delayed task through SchedulerUtil
     */
    public void scheduleDelayedTask(Runnable task, long delay, boolean async) {
        // Same as scheduleTask, with the delay forwarded unchanged to SchedulerUtil.
        SchedulerUtil.scheduleDelayedTask(this, task, delay, async);
    }
}
