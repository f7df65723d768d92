/*
 * Stand-in for Bukkit's JavaPlugin: its name comes from plugin.yml, its data folder is
 * plugins/<name> under the server's folder, and its resources are read from its own jar or folder.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private String name;
    private URLClassLoader loader;
    private YamlConfiguration config;
    private boolean enabled;

    /** Called by the stand-in PluginManager once the plugin is built. */
    public final void init(Server server, String name, URLClassLoader loader) {
        this.server = server;
        this.name = name;
        this.loader = loader;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return new File(server.getFolder(), "plugins" + File.separator + name);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The flag is set first, so disabling from onEnable runs onDisable. */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled)
            return;
        this.enabled = enabled;
        if (enabled)
            onEnable();
        else
            onDisable();
    }

    public InputStream getResource(String file) {
        URL url = loader.findResource(file);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** config.yml of the data folder, or the bundled one while there is none. */
    public YamlConfiguration getConfig() {
        if (config == null) {
            config = new YamlConfiguration();
            File file = new File(getDataFolder(), "config.yml");
            try {
                InputStream bundled = file.exists() ? null : getResource("config.yml");
                if (file.exists())
                    config.load(file);
                else if (bundled != null)
                    config.load(new InputStreamReader(bundled, StandardCharsets.UTF_8));
            } catch (IOException | InvalidConfigurationException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    public void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml");
        if (file.exists())
            return;
        try (InputStream in = getResource("config.yml")) {
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
