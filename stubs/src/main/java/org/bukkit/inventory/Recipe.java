// Stand-in for the Paper server API: a recipe in the server's recipe list.
package org.bukkit.inventory;

public interface Recipe {
}
