/*
 * Bukkit plugin entry point. It keeps its own instance in a static field for the managers,
 * prepares the config files, loads the library jars, then registers the two listing commands.
 */
package com.alreza.codexum.externallibrarian;

import com.alreza.codexum.externallibrarian.commands.CommandELibDisabled;
import com.alreza.codexum.externallibrarian.commands.CommandELibEnabled;
import com.alreza.codexum.externallibrarian.manager.ConfigManager;
import com.alreza.codexum.externallibrarian.manager.LibManager;

import org.bukkit.plugin.java.JavaPlugin;

public class ExternalLibrarian extends JavaPlugin {
	
	private static ExternalLibrarian instance;
	
	public ExternalLibrarian() {
		// Set in the constructor so that the managers' static fields can read the plugin while
		// onEnable runs.
		instance = this;
	}
	
	@Override
	public void onEnable() {
		// Runs first because it creates the folders and list files that the library sorting reads.
		ConfigManager.loadConfig();
		LibManager.loadLibraries();
		getCommand("elibenabled").setExecutor(new CommandELibEnabled());
		getCommand("elibdisabled").setExecutor(new CommandELibDisabled());
	}
	
	public static ExternalLibrarian getPlugin() {
		return instance;
	}

}
