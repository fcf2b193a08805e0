/*
 * For tests and the README's start: runs the server replacement (stubs/server/server.py, see its header) on a free
 * port of this machine and points the app at it with the setting "fitnessbuddy.server"; stop() ends it and clears
 * the setting.
 */
package com.cyvoria.fitnessbuddyandroid;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class ServerReplacement {

	public final String url;
	private final Process process;
	private final File stateDir;

	private ServerReplacement(Process process, int port, File stateDir) {
		this.process = process;
		this.url = "http://127.0.0.1:" + port;
		this.stateDir = stateDir;
	}

	public static ServerReplacement start() throws IOException {
		File stateDir = Files.createTempDirectory("fitnessbuddy-server").toFile();
		final Process process = new ProcessBuilder("python3", "stubs/server/server.py", "0", stateDir.getPath())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// a run that fails before stop() leaves no server behind
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		int port = Integer.parseInt(new BufferedReader(new InputStreamReader(process.getInputStream())).readLine().trim());
		ServerReplacement server = new ServerReplacement(process, port, stateDir);
		System.setProperty("fitnessbuddy.server", server.url);
		return server;
	}

	/** Test-only: the premium asset of this account answers "active"; nothing the app sends can do this. */
	public void setPaid(String email) throws IOException {
		Files.write(new File(stateDir, "premium-paid.txt").toPath(), (email + "\n").getBytes("UTF-8"),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	public void stop() {
		System.clearProperty("fitnessbuddy.server");
		process.destroy();
	}
}
