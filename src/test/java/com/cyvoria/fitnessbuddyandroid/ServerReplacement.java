/*
 * For tests and the README's start: runs the server replacement (stubs/server/server.py, see its header) on a free
 * port of this machine and points the app at it with the setting "fitnessbuddy.server"; stop() ends it and clears
 * the setting. As a JUnit rule (@Rule public ServerReplacement server = new ServerReplacement()) it runs around each test.
 */
package com.cyvoria.fitnessbuddyandroid;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.junit.rules.ExternalResource;

public class ServerReplacement extends ExternalResource {

	public String url;
	private Process process;
	private BufferedReader out;

	/* Loads server.py as a module and, before it serves, replaces its paid() (which says no for everyone) with a set
	 * of accounts that setPaid() fills through stdin; each one added is acknowledged on stdout. */
	private static final String PAID_BY_TESTS = "import sys, threading\n"
			+ "sys.path.insert(0, 'stubs/server')\n"
			+ "import server\n"
			+ "paid = set()\n"
			+ "server.paid = lambda email: email in paid\n"
			+ "def read():\n"
			+ "    for line in sys.stdin:\n"
			+ "        paid.add(line.strip())\n"
			+ "        print('paid', flush=True)\n"
			+ "threading.Thread(target=read, daemon=True).start()\n"
			+ "server.serve(0)\n";

	public static ServerReplacement start() throws IOException {
		ServerReplacement server = new ServerReplacement();
		server.before();
		return server;
	}

	@Override
	protected void before() throws IOException {
		process = new ProcessBuilder("python3", "-c", PAID_BY_TESTS).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// a run that fails before stop() leaves no server behind
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		int port = Integer.parseInt(out.readLine().trim());
		url = "http://127.0.0.1:" + port;
		System.setProperty("fitnessbuddy.server", url);
	}

	@Override
	protected void after() {
		stop();
	}

	/** Test-only: the premium asset of this account answers "active"; nothing the app sends can do this. */
	public void setPaid(String email) throws IOException {
		OutputStream in = process.getOutputStream();
		in.write((email + "\n").getBytes("UTF-8"));
		in.flush();
		out.readLine();
	}

	public void stop() {
		System.clearProperty("fitnessbuddy.server");
		process.destroy();
	}
}
