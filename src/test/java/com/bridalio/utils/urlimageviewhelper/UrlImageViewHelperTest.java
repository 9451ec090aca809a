/*
 * Loads images into ImageViews through UrlImageViewHelper, from a loopback HttpServer and from a
 * local file. loadedWidth then polls the main looper until the view holds a bitmap. The images are
 * blank PNGs told apart by width. The tests check that a later URL for a view overrides an earlier
 * one, that a served image is fetched once and reused across views, and that a local file stays
 * cached until cleanFile drops it.
 */
package com.bridalio.utils.urlimageviewhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loading a URL's image into an ImageView, and the caches behind it. */
@RunWith(RobolectricTestRunner.class)
public class UrlImageViewHelperTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Encodes a blank RGB image of the given size as PNG; only the width is read back after
     * decoding.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper until the view shows a bitmap or 5 s pass; returns its width, or -1. */
    static int loadedWidth(ImageView view) throws Exception {
        // 500 tries at 10 ms each make up the 5 seconds.
        return loadedWidth(view, 500);
    }

    static int loadedWidth(ImageView view, int tries) throws Exception {
        for (int i = 0; i < tries; i++) {
            // Idling first lets a result the loader posted reach the view before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getDrawable() instanceof BitmapDrawable)
                return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
            Thread.sleep(10);
        }
        return -1;
    }

    @Test
    public void loadsFromServerOnceAndLatestUrlWins() throws Exception {
        final byte[] image = png(6, 4);
        // Counts every request, so a cache hit can be told from a second download.
        final AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/a.png");
            // A 404 is sent with length -1, meaning no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found)
                    out.write(image);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ImageView view = new ImageView(context);
            // the view is re-pointed before the first load ends: the later URL (a 404) wins
            UrlImageViewHelper.setUrlDrawable(view, base + "/a.png");
            UrlImageViewHelper.setUrlDrawable(view, base + "/missing.png");
            // About a second passes with no bitmap. Even if the a.png result arrived, it was not
            // applied, because the view now points at missing.png.
            assertEquals(-1, loadedWidth(view, 100));
            assertNull(view.getDrawable());

            UrlImageViewHelper.setUrlDrawable(view, base + "/a.png");
            assertEquals(6, loadedWidth(view));
            ImageView other = new ImageView(context);
            // This view is served from the cache, so the server sees no third request. The first
            // a.png download was kept even though its view had moved on.
            UrlImageViewHelper.setUrlDrawable(other, base + "/a.png");
            assertEquals(6, loadedWidth(other));
            assertEquals(2, hits.get()); // a.png was fetched once, missing.png once
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void rewrittenLocalFileShowsAfterCleanFile() throws Exception {
        File thumb = new File(context.getFilesDir(), "thumb.png");
        // Written as 3×2 here and rewritten as 5×2 at the same path below.
        write(thumb, png(3, 2));
        ImageView view = new ImageView(context);
        UrlImageViewHelper.setUrlDrawable(view, thumb.getPath());
        assertEquals(3, loadedWidth(view));

        write(thumb, png(5, 2));
        UrlImageViewHelper.setUrlDrawable(view, thumb.getPath());
        assertEquals(3, loadedWidth(view)); // still the cached image
        // Dropping the cached entry for the path makes the next load decode the rewritten
        // 5-pixel-wide file.
        UrlImageViewHelper.cleanFile(context, thumb.getPath());
        UrlImageViewHelper.setUrlDrawable(view, thumb.getPath());
        assertEquals(5, loadedWidth(view));
    }

    /**
     * Creates or overwrites the file with exactly these bytes.
     */
    static void write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
