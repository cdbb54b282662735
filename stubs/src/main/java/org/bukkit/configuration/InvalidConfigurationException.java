// Stand-in for Paper's org.bukkit.configuration.InvalidConfigurationException: a file that cannot be parsed.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) { super(message); }
    public InvalidConfigurationException(String message, Throwable cause) { super(message, cause); }
}
