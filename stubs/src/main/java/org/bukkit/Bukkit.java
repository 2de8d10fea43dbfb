// Stand-in for the Bukkit server: only the members that the plug-in calls.
package org.bukkit;

import java.util.logging.Logger;

public final class Bukkit {

	private static final Logger logger = Logger.getLogger("Server");

	private Bukkit() {
	}

	public static Logger getLogger() {
		return logger;
	}

}
