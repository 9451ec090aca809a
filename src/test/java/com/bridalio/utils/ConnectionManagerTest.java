/*
 * Runs a JDK HttpServer on a free loopback port with four routes: a UTF-8 JSON body, a 404, an
 * echo of the posted form, and a reply held for 2.5 s. ConnectionManager is called against it.
 * Each test pins the answer that callers branch on: the body String on 200, the status as an
 * Integer otherwise, null when no response comes, and true or bytes from a download only when
 * something was served.
 */
package com.bridalio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The String / Integer / null answer the callers test, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The é checks that the body is read back as UTF-8, the encoding reply writes it in.
        server.createContext("/ok", ex -> reply(ex, 200, "{\"Result\":\"Success\",\"Name\":\"é\"}"));
        server.createContext("/missing", ex -> reply(ex, 404, "no"));
        // Echoes the method, the Content-Type and the decoded body, so the POST test compares a
        // single string.
        server.createContext("/form", ex -> reply(ex, 200, ex.getRequestMethod() + " "
                + ex.getRequestHeaders().getFirst("Content-Type") + " "
                + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        // The sleep is longer than the 1-second read timeout used in noAnswerIsNull.
        server.createContext("/slow", ex -> {
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                // stopping
            }
            reply(ex, 200, "late");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Sends a fixed-length response of the UTF-8 bytes; closing the stream completes the exchange.
     */
    private static void reply(HttpExchange ex, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void getAnswersBodyOnOkStatusOtherwise() {
        assertEquals("{\"Result\":\"Success\",\"Name\":\"é\"}", ConnectionManager.connectToServer(base + "/ok", 120, 120));
        // A non-200 status comes back as an Integer, not as the body "no".
        assertEquals(Integer.valueOf(404), ConnectionManager.connectToServer(base + "/missing", -1, -1));
    }

    @Test
    public void postSendsAnEncodedForm() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("Link", "http://a.example/x?y=1&z=2"));
        params.add(new BasicNameValuePair("Info", "a b"));
        params.add(new BasicNameValuePair("Header", null));
        // The pairs keep their order, a space becomes +, reserved characters are percent-encoded
        // and a null value is sent empty.
        assertEquals("POST application/x-www-form-urlencoded; charset=UTF-8 "
                + "Link=http%3A%2F%2Fa.example%2Fx%3Fy%3D1%26z%3D2&Info=a+b&Header=",
                ConnectionManager.connectToServer(base + "/form", params, 60, 60));
    }

    @Test
    public void noAnswerIsNull() throws Exception {
        int closedPort;
        // Binding an ephemeral port and closing it leaves a port with no listener, so the connect
        // fails and the answer is null.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        assertNull(ConnectionManager.connectToServer("http://127.0.0.1:" + closedPort + "/", 5, 5));
        // read timeout, in seconds
        assertNull(ConnectionManager.connectToServer(base + "/slow", 5, 1));
    }

    @Test
    public void downloadsSaveOnlyWhatWasServed() throws Exception {
        // The themes/Blue folders do not exist yet, so this only passes if downloadFile creates
        // them. The byte[] overload must then return the same bytes.
        File file = new File(tmp.getRoot(), "themes/Blue/IntroBg.png");
        assertTrue(ConnectionManager.downloadFile(base + "/ok", file.getPath()));
        assertArrayEquals(Files.readAllBytes(file.toPath()), ConnectionManager.downloadFile(base + "/ok"));

        File missing = new File(tmp.getRoot(), "themes/Blue/HeaderBg.png");
        assertFalse(ConnectionManager.downloadFile(base + "/missing", missing.getPath()));
        // A 404 must leave no partial file behind.
        assertFalse(missing.exists());
        assertNull(ConnectionManager.downloadFile(base + "/missing"));
    }
}
