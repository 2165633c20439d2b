// Stand-in for the Paper server API: the meta of a player head, its owner's name.
package org.bukkit.inventory.meta;

import java.util.List;

public class SkullMeta extends ItemMeta {

    private String owner;

    public boolean setOwner(String name) {
        owner = name;
        return true;
    }

    public String getOwner() {
        return owner;
    }

    public boolean hasOwner() {
        return owner != null;
    }

    @Override
    protected List<Object> properties() {
        List<Object> properties = super.properties();
        properties.add(owner);
        return properties;
    }
}
