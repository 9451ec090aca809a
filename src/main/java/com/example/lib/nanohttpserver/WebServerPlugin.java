package com.example.lib.nanohttpserver;

import java.io.File;
import java.util.Map;

/**
 * Interface for web sever plugins. {@link NanoHTTPD} will use the plugins to
 * serve file by its own.
 * 
 */
public abstract interface WebServerPlugin {

	/**
	 * Initialize the plugin with the given parameters.
	 */
	public abstract void initialize(Map<String, String> params);

	/**
	 * Check if the plugin can serve the uri.
	 * 
	 * @param uri
	 *            File uri identifier
	 * @param rootDir
	 *            Root folder for the http server
	 * @return true, if plugin is capable to serve file. false, if plugin cannot
	 *         serve the file.
	 */
	public abstract boolean canServeUri(String uri, File rootDir);

	/**
	 * Get nanohttpd response for requested file uri.
	 * 
	 * @param uri
	 *            File uri identifier
	 * @return NanoHttpd's Response
	 */
	public abstract NanoHTTPD.Response serveFile(String uri, Map<String, String> header, File homeDir, String mimeType);
}
