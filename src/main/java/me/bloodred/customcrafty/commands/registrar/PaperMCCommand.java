/*
 * Builds the customcrafty command as a Brigadier tree and registers it, with the aliases cc and
 * crafty, through Paper's lifecycle command registrar. Each executing node takes the sender from
 * the context and calls the matching method of the shared command handler; create and remove also
 * read the recipe name from the context. The root requires customcrafty.admin, and every child
 * sits under it. Senders without that permission can therefore neither see nor run any part of the
 * tree, including help, which has no requirement of its own.
 */
package me.bloodred.customcrafty.commands.registrar;

import com.mojang.brigadier.arguments.StringArgumentType;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.List;

import me.bloodred.customcrafty.CustomCraftyPlugin;
import me.bloodred.customcrafty.commands.CustomCraftyCommand;

import org.bukkit.plugin.Plugin;

public class PaperMCCommand {

    private final CustomCraftyPlugin plugin;
    private final CustomCraftyCommand commandHandler;

    public PaperMCCommand(CustomCraftyPlugin plugin, CustomCraftyCommand commandHandler) {
        this.plugin = plugin;
        this.commandHandler = commandHandler;
    }

    public void registerCommands() {
        // The handler lambda does not run here. registerCommands only attaches it, and Paper calls
        // it with a registrar when it fires the commands lifecycle event.
        LifecycleEventManager<Plugin> manager = plugin.getLifecycleManager();
        
        manager.registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            Commands commands = event.registrar();
            
            commands.register(
                Commands.literal("customcrafty")
                    .requires(source -> source.getSender().hasPermission("customcrafty.admin"))
                    .executes(ctx -> {
                        commandHandler.sendHelp(ctx.getSource().getSender());
                        // The 1 returned to Brigadier counts one successful execution. The
                        // handler's own outcome is not passed back.
                        return 1;
                    })
                    .then(Commands.literal("help")
                        .executes(ctx -> {
                            commandHandler.sendHelp(ctx.getSource().getSender());
                            return 1;
                        })
                    )
                    .then(Commands.literal("reload")
                        .requires(source -> source.getSender().hasPermission("customcrafty.admin"))
                        .executes(ctx -> {
                            commandHandler.handleReload(ctx.getSource().getSender());
                            return 1;
                        })
                    )
                    .then(Commands.literal("list")
                        .requires(source -> source.getSender().hasPermission("customcrafty.admin"))
                        .executes(ctx -> {
                            commandHandler.handleList(ctx.getSource().getSender());
                            return 1;
                        })
                    )
                    .then(Commands.literal("create")
                        .requires(source -> source.getSender().hasPermission("customcrafty.admin"))
                        .then(Commands.argument("name", StringArgumentType.string())
                            .executes(ctx -> {
                                String recipeName = StringArgumentType.getString(ctx, "name");
                                commandHandler.handleCreate(ctx.getSource().getSender(), recipeName);
                                return 1;
                            })
                        )
                    )
                    .then(Commands.literal("remove")
                        .requires(source -> source.getSender().hasPermission("customcrafty.admin"))
                        .then(Commands.argument("name", StringArgumentType.string())
                            .executes(ctx -> {
                                String recipeName = StringArgumentType.getString(ctx, "name");
                                commandHandler.handleRemove(ctx.getSource().getSender(), recipeName);
                                return 1;
                            })
                        )
                    )
                    .build(),
                "Main command for CustomCrafty",
                List.of("cc", "crafty")
            );
        });
    }
}
