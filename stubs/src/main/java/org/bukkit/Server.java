// Stand-in for the Paper server API: the server's state, its recipes, players, commands and threads.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Scheduled tasks run on executor threads after delay times 50 milliseconds (a delay of 20 waits
 * 1000 ms), and the plugin argument is ignored, where Paper counts server ticks and throws for a
 * disabled plugin. getPlayer makes a player of any name on first mention and keeps it online for
 * good, unlike Paper, which returns null for a name no online player has.
 */
public class Server {

    private final File folder;
    private final boolean legacy;
    private final PrintStream out;
    private final CommandSender console = new CommandSender(this, "CONSOLE");
    private final PluginManager pluginManager = new PluginManager(this);
    private final CommandMap commandMap = new CommandMap();
    private final Commands commands = new Commands();
    private final LifecycleEventManager<Plugin> lifecycleManager = new LifecycleEventManager<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final World world = new World(this);
    private final ScheduledExecutorService mainThread =
            Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "Server thread"));
    private final ScheduledExecutorService asyncPool = Executors.newScheduledThreadPool(2, task -> {
        Thread thread = new Thread(task, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final BukkitScheduler scheduler = new BukkitScheduler() {
        public BukkitTask runTask(Plugin plugin, Runnable task) {
            return runTaskLater(plugin, task, 0);
        }

        public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
            return runTaskLaterAsynchronously(plugin, task, 0);
        }

        public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
            mainThread.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
            return new BukkitTask();
        }

        public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
            asyncPool.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
            return new BukkitTask();
        }
    };

    /**
     * A server keeping its plug-ins' data under folder/plugins and printing every message to out;
     * a legacy server hides the Lifecycle API and brigadier from its plug-ins.
     */
    public Server(File folder, boolean legacy, PrintStream out) {
        this.folder = folder;
        this.legacy = legacy;
        this.out = out;
        Bukkit.setServer(this);
    }

    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    public boolean isLegacy() {
        return legacy;
    }

    public void print(String line) {
        out.println(line);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public LifecycleEventManager<Plugin> getLifecycleManager() {
        return lifecycleManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public boolean addRecipe(Recipe recipe) {
        return recipes.add(recipe);
    }

    public Iterator<Recipe> recipeIterator() {
        return recipes.iterator();
    }

    /** The one world, where every player stands. */
    public World getWorld() {
        return world;
    }

    /** The player of that name, who joins on first mention. */
    public Player getPlayer(String name) {
        return players.computeIfAbsent(name, n -> new Player(this, n));
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /** Runs the line through the brigadier commands, then the command map. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        if (commands.dispatch(sender, words)) {
            return true;
        }
        Command command = commandMap.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Runs the COMMANDS handlers once, after the plug-ins are enabled. */
    public void registerCommands() {
        lifecycleManager.fire(LifecycleEvents.COMMANDS, new ReloadableRegistrarEvent<>(commands));
    }

    /** Runs work on the main thread and waits for it. */
    public <T> T onMainThread(Callable<T> work) throws Exception {
        try {
            return mainThread.submit(work).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
    }

    /** Disables the plug-ins once and ends the server's threads. */
    public void shutdown() throws Exception {
        if (mainThread.isShutdown()) {
            return;
        }
        onMainThread(() -> {
            pluginManager.disablePlugins();
            return null;
        });
        mainThread.shutdownNow();
        asyncPool.shutdownNow();
    }
}
