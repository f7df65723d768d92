/*
 * Writes tagged, color-translated lines to the server console; each level method only picks a tag
 * and whether the line is debug-only.
 */
package raltetia.Strafes.mlib.apis;

import raltetia.Strafes.mlib.main.MLib;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class LoggerAPI {

	private MLib lib;

	public LoggerAPI(MLib lib) {
		this.lib = lib;

	}

	public void information(String message) {
		message(message, "&7INFO", false);
	}

	public void error(String message) {
		message(message, "&cERROR", false);
	}

	public void success(String message) {
		message(message, "&aSUCCESS", false);
	}

	public void warn(String message) {
		message(message, "&eWARN", false);
	}

	public void information(String message, boolean dev) {
		message(message, "&7INFO", dev);
	}

	public void error(String message, boolean dev) {
		message(message, "&cERROR", dev);
	}

	public void success(String message, boolean dev) {
		message(message, "&aSUCCESS", dev);
	}

	public void warn(String message, boolean dev) {
		message(message, "&eWARN", dev);
	}

	/**
	 * Debug-only lines print only in debug mode. For example, information("Ready") becomes
	 * "&9LOGGER [Name] | &7INFO: Ready" before the & codes turn into colors.
	 */
	private void message(String message, String method, boolean dev) {
		if (!dev || lib.isDebug())
			Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&',
					"&9LOGGER [" + this.lib.getPlugin().getName() + "] | " + method + ": " + message));
	}

}
