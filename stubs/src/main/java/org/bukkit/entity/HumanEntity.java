// Stand-in for the Paper server API: someone who can have an inventory open.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public class HumanEntity extends CommandSender {

    private Inventory openInventory;

    protected HumanEntity(Server server, String name) {
        super(server, name);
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
            server.getPluginManager().callEvent(new InventoryCloseEvent(this));
        }
    }
}
