// Stand-in for the Paper server API: the world the players stand in; it keeps no blocks or entities.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {

    private final Server server;

    public World(Server server) {
        this.server = server;
    }

    /** Prints the item that falls to the ground. */
    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("Dropped " + item);
    }
}
