// Stand-in for the Paper server API: a command kept in the command map.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * tabComplete gives an empty list; Bukkit's default completes online player names.
 */
public abstract class Command {

    private final String name;
    private final List<String> aliases;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return new ArrayList<>();
    }
}
