/*
 * Runs HttpClient against an embedded JDK HttpServer on a system-chosen local port. The handler
 * echoes the method, raw query, X-A header and body; /moved answers 302 with two cookies and /gone
 * answers 404. The tests show where parameters travel under POST, GET and explicit content. They
 * show that a redirect is returned rather than followed, that error bodies stay readable, and that
 * a refused connection yields -1 and a null stream.
 */
package com.fr.general.http;

import com.fr.base.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HttpClientTest {
    private HttpServer server;
    private String base;
    /**
     * The space and "&" show the encoding: the value arrives as v+1%26.
     */
    private Map params = Collections.singletonMap("k", "v 1&");

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers method|query|X-A header|body; /moved: 302 to /gone with two cookies; /gone: 404
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                Utils.copyBinaryTo(ex.getRequestBody(), in);
                String path = ex.getRequestURI().getPath();
                String text = ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
                        + ex.getRequestHeaders().getFirst("X-A") + "|" + in;
                int code = 200;
                if ("/moved".equals(path)) {
                    code = 302;
                    ex.getResponseHeaders().add("Location", "/gone");
                    ex.getResponseHeaders().add("Set-Cookie", "a=1");
                    ex.getResponseHeaders().add("Set-Cookie", "b=2");
                } else if ("/gone".equals(path)) {
                    code = 404;
                    text = "gone";
                }
                byte[] bytes = text.getBytes("UTF-8");
                // Sending the exact length lets the client read the body without waiting for the
                // connection to close.
                ex.sendResponseHeaders(code, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void parametersHeadersAndBody() {
        HttpClient c = new HttpClient(base + "/", params);
        c.setHeader("{\"X-A\":\"h\"}");
        // By default the client POSTs the form-encoded parameters as the body. setHeader takes a
        // JSON object mapping header names to values.
        assertEquals("POST|null|h|k=v+1%26", c.getResponseText());
        c = new HttpClient(base + "/", params);
        c.asGet();
        // asGet moves the parameters into the query string and sends an empty body.
        assertEquals("GET|k=v+1%26|null|", c.getResponseText());
        c = new HttpClient(base + "/", params);
        c.setContent("raw".getBytes());
        // With explicit content, the bytes become the POST body and the parameters move to the
        // query string.
        assertEquals("POST|k=v+1%26|null|raw", c.getResponseText());
    }

    @Test
    public void codesAsTheyAre() throws Exception {
        HttpClient c = new HttpClient(base + "/moved", params);
        // The 302 comes back as is, not followed to /gone, and both Set-Cookie values are kept in
        // order.
        assertEquals(302, c.getResponseCode());
        assertEquals(Arrays.asList("a=1", "b=2"), c.getAllHeader().get("Set-Cookie"));
        c = new HttpClient(base + "/gone", params);
        assertEquals(404, c.getResponseCode());
        assertEquals("gone", c.getResponseText());
        // Binding then closing a socket leaves a port with no listener, so the connection below is
        // refused.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        free.close();
        c = new HttpClient("http://127.0.0.1:" + free.getLocalPort() + "/", params);
        // A failed connection reports -1 and no response stream instead of throwing.
        assertEquals(-1, c.getResponseCode());
        assertNull(c.getResponseStream());
    }
}
