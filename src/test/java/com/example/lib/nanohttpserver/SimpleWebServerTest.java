/*
 * Starts SimpleWebServer through its main method with host, port and root folder arguments. It
 * then fetches one file that exists and one that does not, and stops the server. Port 0 lets the
 * system choose a free port, which the test reads back with getListeningPort.
 */
package com.example.lib.nanohttpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The local web server started as NanoHTTPDManager.startServer starts it, serving the folder it was given. */
public class SimpleWebServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void servesAFileOfItsFolderOnTheChosenPort() throws Exception {
		File dir = folder.newFolder("sdcard");
		new File(dir, "livemediaserver").mkdirs();
		// The file sits at livemediaserver/live.ts under the served folder, so the request path
		// below repeats that relative path.
		Files.write(new File(dir, "livemediaserver/live.ts").toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));

		SimpleWebServer server = SimpleWebServer.main(new String[] {"-h", "127.0.0.1", "-p", "0", "-d", dir.getPath()});
		try {
			assertTrue(server.isAlive());
			HttpURLConnection connection = (HttpURLConnection) new URL(
					"http://127.0.0.1:" + server.getListeningPort() + "/livemediaserver/live.ts").openConnection();
			assertEquals(200, connection.getResponseCode());
			try (InputStream in = connection.getInputStream()) {
				assertEquals("0123456789", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			connection = (HttpURLConnection) new URL(
					"http://127.0.0.1:" + server.getListeningPort() + "/missing.ts").openConnection();
			// A path with no file under the root folder is answered with 404.
			assertEquals(404, connection.getResponseCode());
		} finally {
			// Stopping in finally releases the listening socket even when an assertion above
			// fails.
			server.stop();
		}
		assertFalse(server.isAlive());
	}
}
