/*
 * Keeps two plain-text lists of library names in the plugin data folder, one of names to load and
 * one of names to skip, each headed by note lines that start with '#'. loadConfig creates the
 * folders and seeds each file with its notes when it is missing or has no lines, so it must run
 * before the readers. All reading and writing goes through a map from zero-based line index to
 * line text, which getTable builds and writeTable writes back whole.
 */
package com.alreza.codexum.externallibrarian.manager;

import com.alreza.codexum.externallibrarian.ExternalLibrarian;
import com.alreza.codexum.externallibrarian.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigManager {
	
	/**
	 * Built when the class is first used, which needs the plugin instance already set; onEnable's
	 * call to loadConfig comes after construction.
	 */
	private static final File libs = new File(ExternalLibrarian.getPlugin().getDataFolder(), "EnabledLibs.yml");
	private static final File disabledLibs = new File(ExternalLibrarian.getPlugin().getDataFolder(), "DisabledLibs.yml");

	
	/**
	 * Creates the plugin folders and writes the default Config files if missing or empty
	 */
	public static final void loadConfig() {
		if(!(new File(ExternalLibrarian.getPlugin().getDataFolder().getAbsolutePath()).exists()))
			new File(ExternalLibrarian.getPlugin().getDataFolder().getAbsolutePath()).mkdirs();
		// The Libraries subfolder is where LibManager looks for jars, so it exists from the first
		// start.
		if(!(new File(ExternalLibrarian.getPlugin().getDataFolder().getAbsolutePath() + File.separator + "Libraries").exists()))
			new File(ExternalLibrarian.getPlugin().getDataFolder().getAbsolutePath() + File.separator + "Libraries").mkdirs();
		HashMap<Integer, String> libsTable = new HashMap<Integer, String>();
		HashMap<Integer, String> disabledLibsTable = new HashMap<Integer, String>();
		
		libsTable.put(0, "#NOTE -> This file does not use the standard bukkit/craftbukkit/spigot Yaml Configuration Format");
		libsTable.put(1, "#NOTE -> This Custom File Configuration Format may have problems so report them right away!");
		libsTable.put(2, "#NOTE -> DO NOT DELETE THESE COMMENTS!");
		libsTable.put(3, "#NOTE -> Please put all library file names in this config that you want loaded");
		libsTable.put(4, "#NOTE -> All new libraries will automatically be added to this file");
		libsTable.put(5, "#NOTE -> Changing a library file name will require it to be changed here as well!");
		
		disabledLibsTable.put(0, "#NOTE -> This file does not use the standard bukkit/craftbukkit/spigot Yaml Configuration Format");
		disabledLibsTable.put(1, "#NOTE -> This Custom File Configuration Format may have problems so report them right away!");
		disabledLibsTable.put(2, "#NOTE -> DO NOT DELETE THESE COMMENTS!");
		disabledLibsTable.put(3, "#NOTE -> Please put all library file names in this config that you do not want loaded");
		disabledLibsTable.put(4, "#NOTE -> Changing a library file name will require it to be changed here as well!");
		
		// A file that already has any line, whether a note or a name, is left as it is; an
		// IOException here skips the checks that follow it.
		try {
			if(!libs.exists()) {
				libs.createNewFile();
				writeTable(libsTable, libs);
			}
			else {
				if(getLines(libs) == 0)
					writeTable(libsTable, libs);
			}
			
			if(!disabledLibs.exists()) {
				disabledLibs.createNewFile();
				writeTable(disabledLibsTable, disabledLibs);
			}
			else {
				if(getLines(disabledLibs) == 0)
					writeTable(disabledLibsTable, disabledLibs);
			}
		} catch (IOException e) {
			Log.logError(e);
		}
	}
	
	/**
	 * Add New Library to File
	 */
	protected static void addNewLibrary(String name) {
		// The name is keyed at the current line count, one past the last index. For example, the
		// six default notes use keys 0 to 5, so the first new name gets key 6, and the whole map
		// is written back.
		HashMap<Integer, String> newMap = getTable(libs);
		newMap.put(getLines(libs), name);
		writeTable(newMap, libs);
	}
	
	/**
	 * Returns the List of Libraries from the Config File
	 */
	protected static List<String> getLibraries() {
		List<String> lines = new ArrayList<String>();
		for(String line : getTable(libs).values()) {
			// A line counts as a name unless '#' is its first character, so a blank line, where
			// indexOf gives -1, is kept as a name.
			if(line.indexOf("#") != 0)
				lines.add(line);
		}
		return lines;
	}
	
	/**
	 * Returns the Ignored List of Libraries from the Ignored Libraries Config File
	 */
	protected static List<String> getIgnoredLibraries() {
		List<String> lines = new ArrayList<String>();
		for(String line : getTable(disabledLibs).values()) {
			if(line.indexOf("#") != 0)
				lines.add(line);
		}
		return lines;
	}
	
	/**
	 * Writes Table to file
	 * 
	 * @param table - HashMap
	 * @param file - File
	 */
	private static void writeTable(HashMap<Integer, String> table, File file) {
		try {
			// FileOutputStream opened without append truncates the file, so the table must hold
			// every line to keep, notes included.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			
			for(String line : table.values()) {
				writer.write(line);
				writer.newLine();
			}

			writer.flush();
			writer.close();
			writer = null;
		} catch (IOException e) {
			Log.logError(e);
		}
	}
	
	/**
	 * Returns the Mapped Configuration from File
	 * 
	 * @param file - File
	 * @return HashMap
	 */
	private static HashMap<Integer, String> getTable(File file) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			HashMap<Integer, String> fileTable = new HashMap<Integer, String>();
			// Keys start at 0 so that a getLines count equals the next free key.
			int lineNumber = 0;
			String line = null;
			
			while((line  = reader.readLine()) != null) {
				fileTable.put(lineNumber, line);
				lineNumber++;
			}

			reader.close();
			reader = null;
			return fileTable;
		} catch (IOException e) {
			Log.logError(e);
		}
		// Reached only after a read error has been logged, and callers then get null.
		return null;
	}
	
	/**
	 * Returns the Lines in a Text File
	 * 
	 * @param file - File
	 * @return Int
	 */
	private static int getLines(File file) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			int lineCount = 0;
			while((reader.readLine()) != null) {
				lineCount++;
			}
			reader.close();
			return lineCount;
		} catch (FileNotFoundException e) {
			Log.logError(e);
		} catch (IOException e) {
			Log.logError(e);
		}
		// After a read error the count is 0, which loadConfig treats like an empty file.
		return 0;
	}
	
}
