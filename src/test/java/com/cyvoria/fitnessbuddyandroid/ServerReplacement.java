/*
 * For tests and the README's start: runs the server replacement (stubs/server/server.py, see its header) on a free
 * port of this machine and points the app at it with the setting "fitnessbuddy.server"; stop() ends it and clears
 * the setting. As a JUnit rule (@Rule public ServerReplacement server = new ServerReplacement()) it runs around each test.
 */
package com.cyvoria.fitnessbuddyandroid;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.rules.ExternalResource;

public class ServerReplacement extends ExternalResource {

	public String url;
	private Process process;
	private File stateDir;

	public static ServerReplacement start() throws IOException {
		ServerReplacement server = new ServerReplacement();
		server.before();
		return server;
	}

	@Override
	protected void before() throws IOException {
		stateDir = Files.createTempDirectory("fitnessbuddy-server").toFile();
		process = new ProcessBuilder("python3", "stubs/server/server.py", "0", stateDir.getPath())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// a run that fails before stop() leaves no server behind
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		int port = Integer.parseInt(new BufferedReader(new InputStreamReader(process.getInputStream())).readLine().trim());
		url = "http://127.0.0.1:" + port;
		System.setProperty("fitnessbuddy.server", url);
	}

	@Override
	protected void after() {
		stop();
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
