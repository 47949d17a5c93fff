/*
 * Tests HttpHelper against a JDK HttpServer that is started on a free loopback port before each
 * test and stopped after it. Four paths cover the cases. /sheet answers 200 with a body and
 * /missing answers 404. /form stores the request's Content-Type and body in fields the tests read
 * back. /s redirects to /sheet. The tests check that getData returns the body or throws on an
 * error status, that postData sends form or JSON content with the matching type, and that
 * expandUrl resolves a redirect to its final address.
 */
package com.mellavo.eesylib.util;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** HttpHelper against a local server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHelperTest {

    private HttpServer server;
    private String base;
    /**
     * Each request to /form overwrites these, so after a call they describe the most recent post
     * only.
     */
    private String postedType;
    private String postedBody;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 means the system default. The
        // port actually chosen is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sheet", exchange -> answer(exchange, 200, "rows"));
        server.createContext("/missing", exchange -> answer(exchange, 404, "no"));
        server.createContext("/form", exchange -> {
            postedType = exchange.getRequestHeaders().getFirst("Content-Type");
            postedBody = read(exchange.getRequestBody());
            // A request that is not a POST gets 405, so the success check below fails if the
            // helper posts with any other method.
            answer(exchange, "POST".equals(exchange.getRequestMethod()) ? 200 : 405, "ok");
        });
        server.createContext("/s", exchange -> {
            // The Location value is relative; the client resolves it against the request URL, so
            // the expanded address is base plus /sheet.
            exchange.getResponseHeaders().add("Location", "/sheet");
            answer(exchange, 302, "");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getReturnsTheBodyAndFailsOnAnErrorStatus() throws IOException {
        assertEquals("rows", HttpHelper.getData(base + "/sheet"));
        try {
            HttpHelper.getData(base + "/missing");
            // Reached only if getData returned normally; the expected IOException jumps past it.
            fail("a 404 must not read as data");
        } catch (IOException expected) {
        }
    }

    @Test
    public void postSendsFormDataOrJson() throws IOException {
        // The second value is already percent-encoded, so the server must receive the body byte
        // for byte as given.
        Response response = HttpHelper.postData(base + "/form", "entry.1=Ann&entry.2=ann%40x.org");
        assertTrue(response.isSuccessful());
        assertEquals("ok", response.body().string());
        assertEquals("entry.1=Ann&entry.2=ann%40x.org", postedBody);
        // startsWith allows a parameter after the media type, such as "; charset=utf-8".
        assertTrue(postedType.startsWith("application/x-www-form-urlencoded"));

        HttpHelper.postData(base + "/form", "{\"item\":\"camfilter\"}");
        assertEquals("{\"item\":\"camfilter\"}", postedBody);
        assertTrue(postedType.startsWith("application/json"));

        // Unlike getData, postData does not throw on a 404; it returns the unsuccessful response.
        assertFalse(HttpHelper.postData(base + "/missing", "a=1").isSuccessful());
    }

    @Test
    public void expandFollowsRedirects() throws IOException {
        assertEquals(base + "/sheet", HttpHelper.expandUrl(base + "/s"));
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // For the JDK server, -1 means no body and 0 would mean a chunked body, so the empty 302
        // reply passes -1.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies the request body in 1 KB chunks until read stops returning bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
