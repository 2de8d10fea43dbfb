// Stand-in for the Bukkit server: loads plugins/*.jar from the working folder, each in a class loader
// of its own, enables them, then runs console commands read from standard input, one a line.
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		Map<String, PluginCommand> commands = new HashMap<>();
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, StandInServer.class.getClassLoader());
				Map<String, Object> description;
				try (InputStream in = loader.findResource("plugin.yml").openStream()) {
					description = new Yaml().load(in);
				}
				String name = (String) description.get("name");
				Map<String, PluginCommand> own = new HashMap<>();
				Object declared = description.get("commands");
				if (declared instanceof Map) {
					for (Object command : ((Map<?, ?>) declared).keySet())
						own.put(command.toString().toLowerCase(), new PluginCommand(command.toString()));
				}
				JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
				plugin.init(name, new File("plugins", name), own);
				Bukkit.getLogger().info("Enabling " + name);
				// Each plug-in is enabled right after it is loaded, and onLoad is never called;
				// Bukkit calls onLoad on every plug-in before it enables any.
				plugin.onEnable();
				commands.putAll(own);
			} catch (Exception e) {
				Bukkit.getLogger().log(Level.SEVERE, "Could not load " + jar, e);
			}
		}
		CommandSender console = System.out::println;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
			if (words[0].isEmpty())
				continue;
			PluginCommand command = commands.get(words[0].toLowerCase());
			// A command with no executor is reported as unknown here, whereas Bukkit falls back to
			// the owning plug-in; a false result from onCommand is also ignored, whereas Bukkit
			// sends the usage text.
			if (command == null || command.getExecutor() == null)
				System.out.println("Unknown command: " + words[0]);
			else
				command.getExecutor().onCommand(console, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

}
