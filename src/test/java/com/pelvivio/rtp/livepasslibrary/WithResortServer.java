package com.pelvivio.rtp.livepasslibrary;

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
}
