package raltetia.Strafes.mlib.apis;

import org.bukkit.Bukkit;

/**
 * Tells the server's version from the package of its class, e.g. org.bukkit.craftbukkit.v1_12_R1
 * gives v1_12_R1 and the major version 12.
 */
public class CompatibilityAPI {

	public String getNMSVersion() {
		String pkg = Bukkit.getServer().getClass().getPackage().getName();
		return pkg.substring(pkg.lastIndexOf('.') + 1);
	}

	public ServerVersion getServerVersion() {
		return new ServerVersion(Integer.parseInt(getNMSVersion().split("_")[1]));
	}

	public static class ServerVersion {

		private int major;

		public ServerVersion(int major) {
			this.major = major;
		}

		public int getMajor() {
			return major;
		}
	}
}
