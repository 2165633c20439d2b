// Stand-in for the Paper server: the console that starts it, loads plug-ins and plays the server and its players.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Reads one line at a time and runs it on the server's main thread:
 * COMMAND ARGS (the console runs it), op NAME, perm NAME NODE true|false, stop, and for a player
 * NAME: /COMMAND ARGS, put SLOT ITEM, click SLOT, close, look, inventory, craft C1 ... C9,
 * tab /COMMAND ARGS.
 * An ITEM is MATERIAL or MATERIALxN; a crafting cell is an ITEM or -.
 */
public class Console {

    private static final Pattern PLAYER_LINE = Pattern.compile("(\\w+): (.*)");
    private static final Pattern ITEM = Pattern.compile("([A-Za-z_]+?)(?:x(\\d+))?");

    private final Server server;
    private final PrintStream out;

    public Console(File folder, boolean legacy, PrintStream out) {
        this.server = new Server(folder, legacy, out);
        this.out = out;
    }

    /** java -jar stand-in.jar [--legacy] PLUGIN...: data under ./plugins, lines from standard input. */
    public static void main(String[] args) throws Exception {
        List<String> plugins = new ArrayList<>(Arrays.asList(args));
        Console console = new Console(new File("."), plugins.remove("--legacy"), System.out);
        console.start(plugins.stream().map(File::new).toArray(File[]::new));
        console.run(new InputStreamReader(System.in));
        console.stop();
    }

    public Server getServer() {
        return server;
    }

    /** Loads each plug-in jar or folder, enables them, then lets them register their commands. */
    public void start(File... plugins) throws Exception {
        server.onMainThread(() -> {
            for (File plugin : plugins) {
                server.getPluginManager().loadPlugin(plugin);
            }
            server.getPluginManager().enablePlugins();
            server.registerCommands();
            return null;
        });
    }

    /** Runs the lines until stop or the end of input. */
    public void run(Reader input) throws Exception {
        BufferedReader reader = new BufferedReader(input);
        for (String line = reader.readLine(); line != null && !line.trim().equals("stop"); line = reader.readLine()) {
            String command = line.stripLeading();
            server.onMainThread(() -> {
                try {
                    handle(command);
                } catch (RuntimeException e) {
                    out.println("Error: " + e.getMessage());
                }
                return null;
            });
        }
    }

    /** Disables the plug-ins and ends the server's threads. */
    public void stop() throws Exception {
        server.shutdown();
    }

    private void handle(String line) {
        String[] words = line.trim().split("\\s+");
        Matcher playerLine = PLAYER_LINE.matcher(line);
        if (line.isBlank()) {
            return;
        } else if (playerLine.matches()) {
            act(server.getPlayer(playerLine.group(1)), playerLine.group(2));
        } else if (words[0].equals("op") && words.length == 2) {
            // Sets op on the player directly instead of running the server's op command, as a real
            // console would.
            server.getPlayer(words[1]).setOp(true);
        } else if (words[0].equals("perm") && words.length == 4) {
            // Paper's console has no perm command; here it sets the permission on the player
            // directly.
            server.getPlayer(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
        } else {
            server.dispatchCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
        }
    }

    private void act(Player player, String action) {
        String[] words = action.trim().split("\\s+");
        if (action.startsWith("/")) {
            server.dispatchCommand(player, action.substring(1));
        } else if (words[0].equals("tab") && words.length > 1 && words[1].startsWith("/")) {
            // The command is asked directly, so no TabCompleteEvent is fired as it would be on a
            // real server.
            String[] line = action.substring(action.indexOf('/') + 1).split(" ", -1);
            Command command = server.getCommandMap().getCommand(line[0]);
            if (command == null) {
                throw new IllegalArgumentException("no such command: " + line[0]);
            }
            player.sendMessage(Component.text(String.join(", ",
                    command.tabComplete(player, line[0], Arrays.copyOfRange(line, 1, line.length)))));
        } else if (words[0].equals("put") && words.length == 3) {
            click(player, words[1], item(words[2]));
        } else if (words[0].equals("click") && words.length == 2) {
            click(player, words[1], null);
        } else if (words[0].equals("close")) {
            player.closeInventory();
        } else if (words[0].equals("look") || words[0].equals("inventory")) {
            Inventory inventory = words[0].equals("look") ? openInventory(player) : player.getInventory();
            player.sendMessage(inventory.title());
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                if (inventory.getItem(slot) != null) {
                    player.sendMessage(Component.text(slot + ": " + inventory.getItem(slot)));
                }
            }
        } else if (words[0].equals("craft") && words.length == 10) {
            CraftingInventory table = new CraftingInventory();
            table.getViewers().add(player);
            for (int cell = 1; cell <= 9; cell++) {
                table.setItem(cell, words[cell].equals("-") ? null : item(words[cell]));
            }
            // The console fires PrepareItemCraftEvent itself on a fresh table, with no recipe
            // lookup before it as a real server does.
            server.getPluginManager().callEvent(new PrepareItemCraftEvent(table));
            player.sendMessage(Component.text(table.getResult() == null ? "nothing" : table.getResult().toString()));
        } else {
            throw new IllegalArgumentException("cannot read: " + action);
        }
    }

    /** Clicks the slot and, unless the click was cancelled, places the item there. */
    private void click(Player player, String slotText, ItemStack item) {
        Inventory inventory = openInventory(player);
        int slot = Integer.parseInt(slotText);
        if (slot < 0 || slot >= inventory.getSize()) {
            throw new IllegalArgumentException("no slot " + slot);
        }
        InventoryClickEvent event = new InventoryClickEvent(player, inventory, slot);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && item != null) {
            inventory.setItem(slot, item);
        }
    }

    private static Inventory openInventory(Player player) {
        if (player.getOpenInventory() == null) {
            throw new IllegalArgumentException("no inventory is open");
        }
        return player.getOpenInventory();
    }

    private static ItemStack item(String text) {
        Matcher matcher = ITEM.matcher(text);
        Material material = matcher.matches() ? Material.getMaterial(matcher.group(1).toUpperCase()) : null;
        if (material == null) {
            throw new IllegalArgumentException("no such item: " + text);
        }
        return new ItemStack(material, matcher.group(2) == null ? 1 : Integer.parseInt(matcher.group(2)));
    }
}
