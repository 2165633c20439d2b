// Stand-in for the Paper server API: commands by name, alias and prefix:name, first come first served.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

public class CommandMap {

    private final Map<String, Command> commands = new HashMap<>();

    /** Returns false when another command already holds the name. */
    public boolean register(String fallbackPrefix, Command command) {
        boolean registered = commands.putIfAbsent(command.getName().toLowerCase(), command) == null;
        for (String alias : command.getAliases()) {
            commands.putIfAbsent(alias.toLowerCase(), command);
        }
        commands.putIfAbsent((fallbackPrefix + ":" + command.getName()).toLowerCase(), command);
        return registered;
    }

    public Command getCommand(String name) {
        return commands.get(name.toLowerCase());
    }
}
