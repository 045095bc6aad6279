package com.selnolix.multiscreen.service;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/**
 * Replacement for the one-file HTTP file server that MultiService starts (the old
 * NanoHTTPD(int port, File root) form, which no registry serves). It serves the folder root
 * on the port at once and hands the work to nanohttpd-webserver's SimpleWebServer.
 */
public class NanoHTTPD {
	private final SimpleWebServer server;

	public NanoHTTPD(int port, File root) throws IOException {
		server = new SimpleWebServer(null, port, root, true);
		server.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, false);
	}

	public void stop() {
		server.stop();
	}
}
