// Stand-in for the Paper server API: a player, played by the console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.permissions.Permission;

public class Player extends HumanEntity {

    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean op;

    public Player(Server server, String name) {
        super(server, name);
    }

    public UUID getUniqueId() {
        // Paper gives the player's account UUID; here it is a hash of the bare name.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public void setOp(boolean value) {
        op = value;
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    /** The player's own setting, else the permission's default against the op flag. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission);
        if (value != null) {
            return value;
        }
        Permission registered = server.getPluginManager().getPermission(permission);
        return registered == null ? op : registered.getDefault().getValue(op);
    }

    @Override
    public void sendMessage(Component message) {
        // The message is printed to the console with the name in brackets instead of reaching a
        // client.
        server.print("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }
}
