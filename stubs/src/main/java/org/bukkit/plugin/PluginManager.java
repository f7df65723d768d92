/*
 * Stand-in for Bukkit's PluginManager: loads a plugin from its jar or folder through its plugin.yml,
 * enables and disables it, and calls the @EventHandler methods of registered listeners.
 */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final List<Listener> listeners = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public JavaPlugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
        URL description = loader.findResource("plugin.yml");
        if (description == null)
            throw new IllegalArgumentException("No plugin.yml in " + file);
        YamlConfiguration yml = new YamlConfiguration();
        try (Reader reader = new InputStreamReader(description.openStream(), StandardCharsets.UTF_8)) {
            yml.load(reader);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(yml.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, yml.getString("name"), loader);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // The plugin is ignored, whereas Bukkit refuses listeners of a disabled plugin and removes
        // them when it is disabled.
        listeners.add(listener);
    }

    /** A failing handler is printed, as a server logs it, and the others still run. */
    public void callEvent(Event event) {
        for (Listener listener : new ArrayList<>(listeners))
            for (Method m : listener.getClass().getDeclaredMethods())
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event))
                    try {
                        m.setAccessible(true);
                        m.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
    }
}
