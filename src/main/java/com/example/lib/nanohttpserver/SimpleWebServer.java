package com.example.lib.nanohttpserver;

import java.io.File;
import java.io.IOException;

/**
 * Serves the files under one folder over HTTP. Each request is answered by the served library's
 * file server (org.nanohttpd:nanohttpd-webserver, fi.iki.elonen.SimpleWebServer), which is used
 * as a responder only: this server does the listening.
 */
public class SimpleWebServer extends NanoHTTPD {
	private final fi.iki.elonen.SimpleWebServer files;

	public SimpleWebServer(String host, int port, File wwwroot) {
		super(host, port);
		// This inner server is never started; only its serve() answers the requests that this
		// server receives.
		files = new fi.iki.elonen.SimpleWebServer(host, port, wwwroot, false);
	}

	@Override
	public Response serve(IHTTPSession session) {
		return files.serve(session);
	}

	/**
	 * Starts a server from command-line style options and returns it without blocking:
	 * "-h" host, "-p" port (0 picks a free one), "-d" folder to serve. When it cannot listen the
	 * returned server is not alive.
	 */
	public static SimpleWebServer main(String[] args) {
		String host = null;
		int port = 8080;
		File wwwroot = new File(".");
		// An option in the last place has no value and is ignored, as are unknown words.
		for (int i = 0; i + 1 < args.length; i++) {
			if ("-h".equals(args[i])) {
				host = args[++i];
			} else if ("-p".equals(args[i])) {
				// A port that is not a number throws NumberFormatException to the caller before
				// anything starts.
				port = Integer.parseInt(args[++i]);
			} else if ("-d".equals(args[i])) {
				wwwroot = new File(args[++i]);
			}
		}
		SimpleWebServer server = new SimpleWebServer(host, port, wwwroot);
		try {
			server.start();
		} catch (IOException e) {
			// A failed start is only logged; callers check isAlive() on the returned server.
			e.printStackTrace();
		}
		return server;
	}
}
