package com.alreza.codexum.externallibrarian;

import java.util.logging.Level;

import org.bukkit.Bukkit;

public class Log {
	
	/**
	 * Log Information to Console
	 * 
	 * @param msg - Object
	 */
	public static void logInfo(Object msg) {
		// String.valueOf lets exceptions and null be passed directly. A null message logs as the
		// text "null".
		Bukkit.getLogger().log(Level.INFO, String.valueOf(msg));
	}
	
	/**
	 * Log Warning to Console
	 * 
	 * @param msg - Object
	 */
	public static void logWarn(Object msg) {
		Bukkit.getLogger().log(Level.WARNING, String.valueOf(msg));
	}
	
	/**
	 * Log Error to Console
	 * 
	 * @param msg - Object
	 */
	public static void logError(Object msg) {
		Bukkit.getLogger().log(Level.SEVERE, String.valueOf(msg));
	}

}
