// Stand-in for Paper's org.bukkit.configuration.file.FileConfiguration: a section that loads from and saves to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration extends ConfigurationSection {

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    // A missing file throws java.io.FileNotFoundException, as in Bukkit.
    public void load(File file) throws IOException, InvalidConfigurationException {
        if (!file.isFile()) throw new java.io.FileNotFoundException(file.toString());
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
