// Stand-in for the Paper server API: static access to the one running server.
package org.bukkit;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * getName, getVersion and getOnlineMode return fixed values, and createInventory ignores the
 * owner; Paper asks the running server.
 */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Server getServer() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static String getName() {
        return "Paper stand-in";
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static boolean getOnlineMode() {
        return false;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(size, title);
    }
}
