// Stand-in for Paper's Command: a name and its aliases.
package org.bukkit.command;

import java.util.List;

public class Command {
    private final String name;
    private final List<String> aliases;

    /**
     * Holds no description, usage or permission, unlike Bukkit's.
     */
    protected Command(String name, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public String getName() { return name; }

    public boolean matches(String label) {
        return name.equalsIgnoreCase(label) || aliases.stream().anyMatch(label::equalsIgnoreCase);
    }
}
