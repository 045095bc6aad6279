package com.selnolix.multiscreen.service;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import fi.iki.elonen.SimpleWebServer;

/**
 * Replacement for the one-file HTTP file server that MultiService starts (the old
 * NanoHTTPD(int port, File root) form, which no registry serves). It serves the folder root
 * on the port at once and hands the work to nanohttpd-webserver's SimpleWebServer.
 * A phone's root holds /sdcard, the link to its external storage, where other phones fetch the
 * share list (/sdcard/multiscreen/sharefile.xml); the host's root has no such link, so paths
 * under /sdcard are served from Environment.getExternalStorageDirectory().
 */
public class NanoHTTPD {
	private static final String SDCARD = "/sdcard";

	private final SimpleWebServer server;

	public NanoHTTPD(int port, File root) throws IOException {
		server = new SimpleWebServer(null, port, root, true) {
			@Override
			public Response serve(IHTTPSession session) {
				return super.serve(sdcard(session));
			}
		};
		// Passing false makes the listening thread non-daemon, so it keeps the JVM alive; the old
		// NanoHTTPD(int, File) ran its accept thread as a daemon.
		server.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, false);
	}

	public void stop() {
		server.stop();
	}

	private static fi.iki.elonen.NanoHTTPD.IHTTPSession sdcard(final fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
		final String uri = session.getUri();
		if (uri == null || !(uri.equals(SDCARD) || uri.startsWith(SDCARD + "/"))) {
			return session;
		}
		final String mapped = Environment.getExternalStorageDirectory().getPath() + uri.substring(SDCARD.length());
		return (fi.iki.elonen.NanoHTTPD.IHTTPSession) Proxy.newProxyInstance(NanoHTTPD.class.getClassLoader(),
				new Class<?>[] {fi.iki.elonen.NanoHTTPD.IHTTPSession.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if ("getUri".equals(method.getName())) {
							return mapped;
						}
						try {
							return method.invoke(session, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}
}
