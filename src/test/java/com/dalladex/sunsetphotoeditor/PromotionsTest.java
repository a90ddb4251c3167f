/*
 * Checks the home screen's promotions grid against a local HTTP server. The test serves an XML
 * list of two applications and an icon, sets the "promotions.url" system property to that list,
 * starts ChooseOption and waits. It then checks the grid's rows and icon and the store intent a
 * tap starts. A second test points the property at an address that answers nothing and expects the
 * no-internet layout and no adapter. The property is cleared after every test, so one test's
 * address never reaches another.
 */
package com.dalladex.sunsetphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
    /**
     * Stays null in tests that start no server, which is why stopServer() checks it.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("promotions.url");
    }

    private void serve(String path, byte[] body) {
        // Sends status 200 with the exact body length, then writes the body; closing the stream
        // ends the exchange.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** Starts the home screen and gives its download, parsing and icons time to come in. */
    private ChooseOption startAndWait() throws Exception {
        ChooseOption activity = Robolectric.buildActivity(ChooseOption.class).setup().get();
        // Forty rounds, about two seconds in all. Sleeping lets background download and parsing
        // run in real time, and idling lets the main looper apply what they post.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            TestSupport.idle(50);
        }
        return activity;
    }

    @Test
    public void servedAppsFillTheGridAndOpenTheirStorePage() throws Exception {
        // Port 0 lets the system pick a free port, and the address is then built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        TestSupport.stripes(48, 48, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, icon);
        serve("/icon.png", icon.toByteArray());
        // Both entries share one icon; only the second entry is checked below.
        serve("/promotions.xml", ("<applications>"
                + "<application><apkid>com.example.first</apkid><appname>First app</appname>"
                + "<imageurl>" + address + "/icon.png</imageurl></application>"
                + "<application><apkid>com.example.second</apkid><appname>Second app</appname>"
                + "<imageurl>" + address + "/icon.png</imageurl></application>"
                + "</applications>").getBytes(StandardCharsets.UTF_8));
        server.start();
        // Set before the screen is built, so it is already in place when the screen starts its
        // download.
        System.setProperty("promotions.url", address + "/promotions.xml");
        ChooseOption activity = startAndWait();

        GridView grid = activity.findViewById(R.id.gridView1);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rel_noInternet).getVisibility());
        assertEquals(2, grid.getChildCount());
        // Row 1 shows the second entry's name, so the grid keeps the order of the XML.
        assertEquals("Second app", ((TextView) grid.getChildAt(1).findViewById(R.id.textView1)).getText().toString());
        ImageView shownIcon = grid.getChildAt(1).findViewById(R.id.imageView1);
        assertEquals(Color.RED, ((BitmapDrawable) shownIcon.getDrawable()).getBitmap().getPixel(10, 10));

        // Tapping row 1 must open the store page named by that entry's apkid.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.second", market.getDataString());
    }

    @Test
    public void addressThatAnswersNothingLeavesNoInternetLayout() throws Exception {
        // Nothing on this loopback address serves the list, so the download fails.
        System.setProperty("promotions.url", "http://127.0.0.1:9/promotions.xml");
        ChooseOption activity = startAndWait();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_noInternet).getVisibility());
        // When the download fails, no adapter is ever set on the grid.
        assertNull(((GridView) activity.findViewById(R.id.gridView1)).getAdapter());
    }
}
