package com.alreza.codexum.externallibrarian.manager;

import com.alreza.codexum.externallibrarian.ExternalLibrarian;
import com.alreza.codexum.externallibrarian.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class LibManager {
	
	/**
	 * This is a path relative to the working directory. It must resolve to the Libraries folder
	 * that ConfigManager creates under the data folder.
	 */
	private static final File libs = new File("plugins" + File.separator + ExternalLibrarian.getPlugin().getName() + File.separator + "Libraries" + File.separator);
	private static List<String> allLibraries;
	private static List<String> newLibraries = new ArrayList<String>();
	private static List<String> enabledLibraries;
	private static List<String> disabledLibraries;
	
	/**
	 * Sorts the Libraries into new, enabled and disabled ones and loads all that are not disabled
	 */
	public static final void loadLibraries() {
		allLibraries = getLibraries();
		enabledLibraries = ConfigManager.getLibraries();
		disabledLibraries = ConfigManager.getIgnoredLibraries();
		
		// A jar named in neither file counts as new.
		for(String libraryName : allLibraries) {
			if(!enabledLibraries.contains(libraryName) && !disabledLibraries.contains(libraryName))
				newLibraries.add(libraryName);
		}
		for(String libraryName : disabledLibraries) {
			Log.logInfo("Ignoring Library -> " + libraryName);
		}
		// A name listed in both files stays disabled. remove drops only the first occurrence, so a
		// duplicated entry is still loaded.
		for(String libraryName : disabledLibraries) {
			if(enabledLibraries.contains(libraryName))
				enabledLibraries.remove(libraryName);
		}
		for(String libraryName : newLibraries) {
			Log.logInfo("Loading New Library -> " + libraryName);
			ConfigManager.addNewLibrary(libraryName);
			loadLib(libraryName);
		}
		for(String libraryName : enabledLibraries) {
			Log.logInfo("Loading Library -> " + libraryName);
			loadLib(libraryName);
		}
		// New libraries join the list only now, so the loop above does not load them twice.
		enabledLibraries.addAll(newLibraries);
		
	}
	
	/**
	 * Get Library Names from Folder
	 *
	 * @return List<String>
	 */
	private static final List<String> getLibraries() {
		List<String> libraries = new ArrayList<String>();
		// listFiles returns null when the folder is missing or is not a directory. That case
		// yields an empty list.
		if(libs.listFiles() != null) {
			for(File f : libs.listFiles()) {
				// For example, "Lib-1.2.jar" becomes "Lib-1.2". loadLib appends ".jar" again to
				// find the file.
				if(f.getName().contains(".jar"))
					libraries.add(f.getName().replace(".jar", ""));
			}
		}
		else
			return libraries;
		return libraries;
	}
	
	/**
	 * Load Library into CraftBukkit
	 *
	 * @param lib String - Name of Library
	 */
	private static void loadLib(String lib) {
		try {
	        File file = new File(libs + File.separator + lib + ".jar");
	        // A name listed in EnabledLibs.yml with no matching jar is reported and skipped.
	        if(!file.exists()) {
	        	Log.logError("Library (" + file.getName() + ")" + " does not exist!");
	        	return;
	        }
			// The jar must be on the plugin's class path before any of its classes are looked up
			// by name.
			addURL(file.toURI().toURL());
	        JarFile jar = new JarFile(file);
	        Enumeration<JarEntry> entries = jar.entries();
	        while(entries.hasMoreElements()) {
	            String name = entries.nextElement().getName();
	            if(name.contains(".")) {
		            // Entries such as "com/x/Y.class" are converted to the binary name "com.x.Y".
		            if(name.substring(name.lastIndexOf(".")).equalsIgnoreCase(".class")) {
		    			boolean loaded = false;
		    			while(loaded) {
		    				loaded = attemptToLoadClass(name.replace(".class", "").replace("/", "."));
		    			}
		    		}
	            }
	        }
	        jar.close();
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | IOException e) {
			Log.logError("The NMSulator Library failed to load for plugin -> " + ExternalLibrarian.getPlugin().getName());
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads Classes
	 * 
	 * @param name - String
	 * @return boolean
	 * @throws NoSuchMethodException
	 * @throws SecurityException 
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws IOException
	 */
	private static boolean attemptToLoadClass(String name) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, IOException {
		try {
			// Class.forName uses this class's loader, which is the plugin loader that addURL
			// extends. It also runs static initializers.
			Class.forName(name);
			return true;
		} catch (ClassNotFoundException e) {
			loadDependentLibrary(name);
			return false;
		}
	}
	
	/**
	 * Loads Depended Class Library
	 * 
	 * @param className - String
	 * @throws IOException
	 * @throws NoSuchMethodException
	 * @throws SecurityException 
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	private static void loadDependentLibrary(String className) throws IOException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		if(hasClassRequired(className)) {
			List<String> libraries = getLibraries();
			for(String lib : libraries) {
				File file = new File(libs + File.separator + lib + ".jar");
				addURL(file.toURI().toURL());
		        JarFile jar = new JarFile(file);
		        Enumeration<JarEntry> entries = jar.entries();
		        while(entries.hasMoreElements()) {
		        	boolean loaded = false;
		        	while(loaded) {
		        		loaded = attemptToLoadClass(entries.nextElement().getName().replace(".class", "").replace("/", "."));
		        	}
		        }
		        jar.close();
			}
		}
	}
	
	/**
	 * Checks if class is contained in the Libraries Folder
	 * 
	 * @param className
	 * @return boolean
	 * @throws IOException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	private static boolean hasClassRequired(String className) throws IOException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		List<String> libraries = getLibraries();
		for(String lib : libraries) {
			File file = new File(libs + File.separator + lib + ".jar");
			// Every jar scanned here is also added to the class path.
			addURL(file.toURI().toURL());
	        JarFile jar = new JarFile(file);
	        Enumeration<JarEntry> entries = jar.entries();
	        while(entries.hasMoreElements()) {
	        	// This is a substring match on the entry path. The jar is left open when a match
	        	// returns early.
	        	if(entries.nextElement().getName().contains(className)) {
	        		return true;
	        	}
	        }
	        jar.close();
		}
		return false;
	}
	
	/**
	 * Adds the URL to the plugin's class loader
	 * 
	 * @param url - URL
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	private static void addURL(URL url) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		// The plugin's class loader must be a URLClassLoader. addURL is protected, so it is
		// reached through reflection. On runtimes that enforce modules, setAccessible needs
		// java.net opened to this code.
		URLClassLoader loader = (URLClassLoader)ExternalLibrarian.class.getClassLoader();
            Method addUrlMethod = URLClassLoader.class.getDeclaredMethod("addURL", new Class[] { URL.class });
            addUrlMethod.setAccessible(true);
            // Adding a URL the loader already has has no effect, so the repeated calls from the
            // scanning methods do not grow the path.
            addUrlMethod.invoke(loader, new Object[] { url });
	}
	
	/**
	 * Returns List of Enabled Libraries
	 * 
	 * @return List<String>
	 */
	public static List<String> getEnabledLibraries() {
		// Null until loadLibraries has run.
		return enabledLibraries;
	}
	
	/**
	 * Returns List of Disabled Libraries
	 * 
	 * @return List<String>
	 */
	public static List<String> getDisabledLibraries() {
		return disabledLibraries;
	}

}
