// Stand-in for the Paper server API: someone with an inventory of their own, who can have another open.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class HumanEntity extends CommandSender {

    private final Inventory ownInventory = new Inventory(36, Component.text("Inventory"));
    private Inventory openInventory;

    protected HumanEntity(Server server, String name) {
        super(server, name);
    }

    public Inventory getInventory() {
        return ownInventory;
    }

    public World getWorld() {
        return server.getWorld();
    }

    public Location getLocation() {
        return new Location();
    }

    /** The inventory open for this one, or null. */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
        inventory.getViewers().add(this);
    }

    /** Closes the open inventory, if any, and fires InventoryCloseEvent. */
    public void closeInventory() {
        Inventory inventory = openInventory;
        if (inventory != null) {
            openInventory = null;
            inventory.getViewers().remove(this);
            server.getPluginManager().callEvent(new InventoryCloseEvent(this, inventory));
        }
    }
}
