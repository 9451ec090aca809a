package com.example.lib.nanohttpserver;

/**
 * The app's name for the NanoHTTPD server core. The work is done by the served library
 * (org.nanohttpd:nanohttpd, package fi.iki.elonen); its nested types, such as Response, are
 * reached through this class.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

	/**
	 * Constructing does not listen; start() opens the socket.
	 */
	public NanoHTTPD(String hostname, int port) {
		super(hostname, port);
	}
}
