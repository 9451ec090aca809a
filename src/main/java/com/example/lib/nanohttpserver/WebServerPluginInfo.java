/*
 * Maps MIME types to the WebServerPlugin serving them and to their index file names.
 */
package com.example.lib.nanohttpserver;

public abstract interface WebServerPluginInfo {

	public abstract String[] getMimeTypes();

	public abstract WebServerPlugin getWebServerPlugin(String mimeType);
	
	public abstract String[] getIndexFilesForMimeType(String mimeType);
}
