package raltetia.Strafes.mlib.apis;

import raltetia.Strafes.mlib.main.MLib;

/**
 * Finds the server's own classes in net.minecraft.server.<version>, so the library names no version.
 */
public class NmsAPI {

	private MLib lib;

	public NmsAPI(MLib lib) {
		this.lib = lib;
	}

	public Class<?> getNMSClass(String name) throws ClassNotFoundException {
		return Class.forName("net.minecraft.server." + lib.getCompatibilityApi().getNMSVersion() + "." + name);
	}
}
