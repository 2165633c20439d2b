// Stand-in for the Paper server API: the console, and the base of a player.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;

public class CommandSender {

    protected final Server server;
    protected final String name;

    public CommandSender(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    /** Prints the message as plain text to the server's output. */
    public void sendMessage(Component message) {
        server.print(PlainTextComponentSerializer.plainText().serialize(message));
    }

    /** The console has every permission. */
    public boolean hasPermission(String permission) {
        return true;
    }
}
