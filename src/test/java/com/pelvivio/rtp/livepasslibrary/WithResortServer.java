package com.pelvivio.rtp.livepasslibrary;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.server.ResortServer;

/** A test class whose tests run against the resort servers' stand-in, started once for the class. */
public abstract class WithResortServer {

	protected static ResortServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Serves a copy of the stand-in's data in which one file (a path under the data) has the given
	 * (from, to) text changes; the running server is to be stopped first.
	 */
	protected static ResortServer serveVariant(String file, String... changes) throws IOException {
		Path root = Files.createTempDirectory("resortdata");
		copyData(root);
		String text = new String(Files.readAllBytes(root.resolve(file)), StandardCharsets.UTF_8);
		for (int i = 0; i < changes.length; i += 2) {
			assertTrue(changes[i], text.contains(changes[i]));
			text = text.replace(changes[i], changes[i + 1]);
		}
		Files.write(root.resolve(file), text.getBytes(StandardCharsets.UTF_8));
		return new ResortServer(root.toFile()).start(AppHost.PORT);
	}

	/** Copies the stand-in's data (stubs/server/data) into that folder. */
	public static void copyData(Path root) throws IOException {
		Path data = Paths.get("stubs/server/data");
		try (Stream<Path> paths = Files.walk(data)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = root.resolve(data.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
