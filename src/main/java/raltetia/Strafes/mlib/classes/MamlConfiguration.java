package raltetia.Strafes.mlib.classes;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import raltetia.Strafes.mlib.main.MLib;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The YAML file that MessagesAPI reads and writes. Loading or saving a file logs its failure instead
 * of throwing it; loading from a reader throws.
 */
public class MamlConfiguration {

	private MLib lib;
	private YamlConfiguration config = new YamlConfiguration();

	public MamlConfiguration(MLib lib) {
		this.lib = lib;
	}

	public void load(File file) {
		try {
			config.load(file);
		} catch (IOException | InvalidConfigurationException e) {
			lib.getLoggerAPI().error("Could not load " + file.getPath() + ": " + e.getMessage());
		}
	}

	public void load(Reader reader) throws InvalidConfigurationException, IOException {
		config.load(reader);
	}

	public void save(File file) {
		try {
			config.save(file);
		} catch (IOException e) {
			lib.getLoggerAPI().error("Could not save " + file.getPath() + ": " + e.getMessage());
		}
	}

	public String getString(String path) {
		return config.getString(path);
	}

	public boolean isSet(String path) {
		return config.isSet(path);
	}

	public YamlConfiguration getConfig() {
		return config;
	}
}
