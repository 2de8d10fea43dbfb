/*
 * Integration tests that copy the built plug-in jar into a temporary server folder, run the server
 * jar from stubs/target as a separate Java process, and check both its console output and the list
 * files left in plugins/ExternalLibrarian. Each test seeds that folder with library jars and list
 * contents through library and list before calling start, because the plug-in reads them while it
 * is being enabled. start sends every console command on standard input and then closes it, so the
 * server's read loop reaches end of input and the process exits. listed matches the lines that the
 * elib commands print for one library.
 */
package com.alreza.codexum.externallibrarian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a fresh folder with the built plug-in jar in plugins/, as the README's
 * start line does, and types console commands into it.
 */
class ExternalLibrarianIT {

	/**
	 * JUnit gives each test method a new empty directory, so one test's files never reach another.
	 */
	@TempDir
	Path server;

	private Path folder() {
		return server.resolve("plugins/ExternalLibrarian");
	}

	private String start(String... commands) throws IOException, InterruptedException {
		Path plugins = Files.createDirectories(server.resolve("plugins"));
		// REPLACE_EXISTING lets a test call start twice; without it the second copy would throw
		// FileAlreadyExistsException.
		Files.copy(Path.of("target/ExternalLibrarian.jar"), plugins.resolve("ExternalLibrarian.jar"), StandardCopyOption.REPLACE_EXISTING);
		// The server runs on the same JVM as the tests, and redirectErrorStream folds stderr into
		// the captured output, which is where java.util.logging's console handler writes the log
		// lines the tests look for.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
				Path.of("stubs/target/bukkit-stand-in.jar").toAbsolutePath().toString())
				.directory(server.toFile()).redirectErrorStream(true).start();
		// Closing the writer ends the server's standard input; until then its read loop blocks and
		// readAllBytes would never return.
		try (Writer console = new OutputStreamWriter(process.getOutputStream())) {
			for (String command : commands)
				console.write(command + "\n");
		}
		String output = new String(process.getInputStream().readAllBytes());
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		return output;
	}

	private void library(String name) throws IOException {
		Path libraries = Files.createDirectories(folder().resolve("Libraries"));
		// The jar is named name.jar and its only entry, name/Lib.class, is empty.
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(libraries.resolve(name + ".jar")))) {
			jar.putNextEntry(new JarEntry(name + "/Lib.class"));
		}
	}

	private void list(String file, String... names) throws IOException {
		Files.createDirectories(folder());
		// Each name becomes one line, and no names writes an empty file.
		Files.write(folder().resolve(file), List.of(names));
	}

	private static boolean listed(String output, String name) {
		// For example, "ELib: [found]" matches name found; any non-space characters may sit
		// between "ELib: " and the bracket.
		return Pattern.compile("ELib: \\S*\\[" + name + "]").matcher(output).find();
	}

	@Test
	void startWritesTheListsAndLibrariesFolder() throws Exception {
		start();
		assertTrue(Files.isDirectory(folder().resolve("Libraries")));
		List<String> enabled = Files.readAllLines(folder().resolve("EnabledLibs.yml"));
		assertEquals(6, enabled.size());
		assertTrue(enabled.stream().allMatch(line -> line.startsWith("#NOTE -> ")));
		List<String> disabled = Files.readAllLines(folder().resolve("DisabledLibs.yml"));
		assertEquals(5, disabled.size());
		assertTrue(disabled.get(3).contains("do not want loaded"));

		// An empty EnabledLibs.yml is rewritten with the six default lines on the next start,
		// while a DisabledLibs.yml that has content is kept as written.
		list("EnabledLibs.yml");
		list("DisabledLibs.yml", "kept");
		start();
		assertEquals(enabled, Files.readAllLines(folder().resolve("EnabledLibs.yml")));
		assertEquals(List.of("kept"), Files.readAllLines(folder().resolve("DisabledLibs.yml")));
	}

	@Test
	void startLoadsNewAndListedLibrariesAndSkipsDisabledOnes() throws Exception {
		library("found");
		library("listed");
		library("off");
		library("both");
		// "both" appears in both lists and must be ignored, "missing" has no jar, and "found" has
		// a jar but is in neither list.
		list("EnabledLibs.yml", "#comment", "listed", "missing", "both");
		list("DisabledLibs.yml", "off", "both");
		String log = start();
		assertTrue(log.contains("Loading New Library -> found"));
		assertTrue(log.contains("Loading Library -> listed"));
		assertTrue(log.contains("Ignoring Library -> off"));
		assertTrue(log.contains("Ignoring Library -> both"));
		assertTrue(log.contains("Library (missing.jar) does not exist!"));
		assertFalse(Pattern.compile("Loading (New )?Library -> (off|both)\\b").matcher(log).find(), log);
		assertFalse(log.contains("Exception"), log);
		// The new library "found" is appended after the existing lines, which keep their order,
		// including the comment and the entry whose jar is missing.
		assertEquals(List.of("#comment", "listed", "missing", "both", "found"), Files.readAllLines(folder().resolve("EnabledLibs.yml")));
	}

	@Test
	void elibenabledListsTheEnabledLibraries() throws Exception {
		library("listed");
		library("found");
		library("off");
		list("EnabledLibs.yml", "listed", "off");
		list("DisabledLibs.yml", "off");
		// The leading slash is accepted here and omitted at 124, so both console forms are
		// exercised.
		String output = start("/elibenabled");
		assertTrue(output.contains("Libraries Loaded into Server:"));
		assertTrue(listed(output, "listed"));
		assertTrue(listed(output, "found"));
		// "found" is loaded as a new library rather than as a listed one, but it still appears in
		// the enabled output.
		assertFalse(output.contains("Loading Library -> found"), output);
		assertFalse(listed(output, "off"));
	}

	@Test
	void elibdisabledListsTheDisabledLibraries() throws Exception {
		library("listed");
		list("EnabledLibs.yml", "listed");
		list("DisabledLibs.yml", "off");
		String output = start("elibdisabled");
		assertTrue(output.contains("Libraries Not Loaded into Server:"));
		assertTrue(listed(output, "off"));
		assertFalse(listed(output, "listed"));
	}

}
