package com.bridalio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ads package's HTTP contract and background task. */
@RunWith(RobolectricTestRunner.class)
public class MDCConnectionTest {
    HttpServer server;
    String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo answers 200 with the method and the form it got; anything else 404
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " "
                    + new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()).getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/echo") ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void stringOn200IntegerOnOtherStatusNullWhenUnreachable() throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(Arrays.asList(
                new BasicNameValuePair("ApplicationId", "a b&c"), new BasicNameValuePair("Platform", "0")));
        assertEquals("POST ApplicationId=a+b%26c&Platform=0",
                MDCConnectionManager.connectToServer(base + "/echo", params, 5, 5));
        assertEquals(Integer.valueOf(404), MDCConnectionManager.connectToServer(base + "/missing", params, 5, 5));
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        assertNull(MDCConnectionManager.connectToServer("http://127.0.0.1:" + closedPort + "/echo", params, 5, 5));
    }

    @Test
    public void taskRunsOffTheMainThreadAndReportsOnIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Object[] seen = new Object[3];
        MDCAsyncTask task = new MDCAsyncTask(activity);
        task.setActivity(activity);
        task.setRunImmediately(true);
        task.setOnCompleteTaskListener((command, controller, result) -> {
            seen[1] = controller;
            seen[2] = result + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere");
        });
        task.start("config", param -> {
            seen[0] = Looper.myLooper() == Looper.getMainLooper() ? "on main" : "in background";
            return param + " loaded";
        });
        for (int i = 0; i < 500 && seen[2] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("in background", seen[0]);
        assertSame(activity, seen[1]);
        assertTrue(seen[2].toString(), "config loaded on main".equals(seen[2]));
    }
}
