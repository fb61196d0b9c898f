/*
 * Runs ReportServlet in embedded Jetty as cluster node1 (main) and a JDK HttpServer as node2,
 * linked by a cluster.xml written into a temporary web root. Together they test request
 * forwarding, routing rules, the cluster self-tests, cluster sharing, layouts, attachment images
 * and the saving of the config. node2 records each request it gets in seen. It answers with a
 * status taken from codes or with an echo body, and always adds fixed headers and cookies. A
 * filter on node1 records in relayed which headers and cookies reach node1's response. All three
 * collections are shared and static, and clear empties them before each test.
 */
package com.fr.web;

import com.fr.base.Utils;
import com.fr.cache.Attachment;
import com.fr.file.ClusterConfigManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.cluster.ClusterManager;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The servlet as node1 (main) in Jetty; node2 is a small handler that echoes what it got.
 */
public class ReportServletTest {
    /**
     * As a ClassRule the folder is one web root shared by every test in the class, created before
     * setUp runs.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    // what node2 received: "METHOD decoded-parameters"
    private static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    // status codes node2 answers next (without body); 200 with a body when empty
    private static final Queue<Integer> codes = new ConcurrentLinkedQueue<Integer>();
    // headers set and cookies added on node1's response
    private static final List<String> relayed = Collections.synchronizedList(new ArrayList<String>());
    private static Server server;
    private static HttpServer peer;
    private static String url;
    private static String self;

    @BeforeClass
    public static void setUp() throws Exception {
        // Port 0 lets the system pick free ports for both servers. The real ports are read back
        // later and written into cluster.xml.
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String q = ex.getRequestURI().getRawQuery();
                // GET parameters come from the raw query and POST parameters from the body. Either
                // is URL-decoded, so assertions can match text such as "v=a b".
                q = ex.getRequestMethod() + " " + URLDecoder.decode(q != null ? q : read(ex.getRequestBody()), "UTF-8");
                seen.add(q);
                Headers h = ex.getResponseHeaders();
                h.add("X-Peer", "yes");
                h.add("Set-Cookie", "a=1");
                // Three cookies are sent so tests can check which ones node1 copies: a=1 is
                // expected at the client, while JSESSIONID and redirect are expected not to be
                // added there.
                h.add("Set-Cookie", "redirect=\"/WebReport/go\"; Path=/");
                h.add("Set-Cookie", "JSESSIONID=x");
                // A queued code is answered with no body (length -1). When the queue is empty, the
                // answer is a 200 with a body.
                Integer code = codes.poll();
                if (code != null) {
                    ex.sendResponseHeaders(code, -1);
                } else {
                    // A re_cluster_test request gets node2's identity string, which node1's test_c
                    // commands show in their pages. Any other request gets "peer " plus the method
                    // and decoded parameters.
                    byte[] body = (q.contains("re_cluster_test") ? "ServiceName:node2" : "peer " + q).getBytes("UTF-8");
                    // With length 0 HttpServer sends the body chunked. The session ID node2_chunk
                    // uses this to check that transfer-encoding is not relayed.
                    ex.sendResponseHeaders(200, q.contains("chunk") ? 0 : body.length);
                    ex.getResponseBody().write(body);
                }
                ex.close();
            }
        });
        peer.start();
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.setContextPath("/WebReport");
        // The temp folder is the web root, and cluster.xml goes under its WEB-INF/resources, the
        // folder created here.
        File resources = tmp.newFolder("WEB-INF", "resources");
        ctx.setResourceBase(tmp.getRoot().getPath());
        ctx.addServlet(ReportServlet.class, "/ReportServer");
        ctx.addFilter(new FilterHolder(new Filter() {
            public void init(FilterConfig config) {
            }

            public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
                // The wrapper records lowercased header names and cookie names as node1 sets them.
                // Only setHeader and addCookie are overridden, so addHeader calls are not
                // recorded.
                chain.doFilter(req, new HttpServletResponseWrapper((HttpServletResponse) res) {
                    public void setHeader(String name, String value) {
                        relayed.add(name.toLowerCase());
                        super.setHeader(name, value);
                    }

                    public void addCookie(Cookie cookie) {
                        relayed.add("cookie " + cookie.getName());
                        super.addCookie(cookie);
                    }
                });
            }

            public void destroy() {
            }
        }), "/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(ctx);
        server.start();
        // The bound port is known only after start, which is why cluster.xml is written after the
        // server is running.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        FileOutputStream out = new FileOutputStream(new File(resources, "cluster.xml"));
        out.write(("<ClusterConfig useCluster=\"true\">"
                + "<ClusterService serviceName=\"node1\" ip=\"127.0.0.1\" port=\"" + port + "\" webAppName=\"WebReport\" main=\"true\"/>"
                + "<ClusterService serviceName=\"node2\" ip=\"127.0.0.1\" port=\"" + peer.getAddress().getPort() + "\" webAppName=\"WebReport\"/>"
                + "</ClusterConfig>").getBytes("UTF-8"));
        out.close();
        // Cleared after cluster.xml exists so that the next request makes the config manager read
        // this file and ClusterManager work out self again.
        resetSingletons();
        url = "http://127.0.0.1:" + port + "/WebReport/ReportServer?";
        // self is the text node1 is expected to print about itself, built from the bound port.
        self = "ServiceName:node1 = 127.0.0.1:" + port + "/WebReport<br/>";
        get("op=none");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        server.stop();
        peer.stop(0);
        // Reset again so that later code in the same JVM does not keep a config that points at the
        // stopped servers.
        resetSingletons();
    }

    // both are JVM-wide: this class's cluster.xml must be read afresh and self found again
    private static void resetSingletons() throws Exception {
        // The static config instance is set to null, as is the cached self service on
        // ClusterManager's instance.
        Field config = ClusterConfigManager.class.getDeclaredField("clusterConfigManager");
        config.setAccessible(true);
        config.set(null, null);
        Field selfService = ClusterManager.class.getDeclaredField("selfService");
        selfService.setAccessible(true);
        selfService.set(ClusterManager.getInstance(), null);
    }

    @Before
    public void clear() {
        // Tests queue codes and read seen and relayed, so any leftovers from an earlier test would
        // skew the counts.
        seen.clear();
        codes.clear();
        relayed.clear();
    }

    private static HttpURLConnection open(String query) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url + query).openConnection();
        // Redirects are not followed, so a 302 passed on by node1 can be inspected as it is.
        c.setInstanceFollowRedirects(false);
        return c;
    }

    private static String get(String query) throws IOException {
        return read(open(query).getInputStream());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The body is collected in full and decoded as UTF-8, matching the UTF-8 bytes node2
        // writes.
        Utils.copyBinaryTo(in, out);
        return out.toString("UTF-8");
    }

    @Test
    public void testClusterTestAll() throws Exception {
        String page = get("op=fr_base&cmd=test_c_all");
        // node1 appears as both self and main because cluster.xml marks it main="true".
        assertTrue(page, page.contains("Cluster is start<br/>Self Service: " + self + "Main Service: " + self));
        // The page contains node2's echo of a POST that carries cmd=test_c_success, so test-all is
        // expected to ask the peer by POST.
        assertTrue(page, page.contains("NO1: ServiceName:node2") && page.contains("peer POST ") && page.contains("cmd=test_c_success"));
    }

    @Test
    public void testClusterTestSuccess() throws Exception {
        assertTrue(get("op=fr_base&cmd=test_c_success").contains("<font color='green'>ServiceName:node2</font>"));
        // A queued 503 makes node2's next answer bodyless, and node1 reports that code in red
        // instead of the green name.
        codes.add(503);
        assertTrue(get("op=fr_base&cmd=test_c_success").contains("<font color='red'>Service node2 answered: 503</font>"));
        // what this node answers a peer's test
        assertEquals("Self Service: " + self, get("op=fr_base&cmd=re_cluster_test"));
    }

    @Test
    public void testForwarding() throws Exception {
        // Each of these three parameters names node2, and each is expected to route the request
        // there.
        String[] routes = {"sessionID=node2_1", "cluster_redirect=node2", "serverID=node2_7"};
        for (int i = 0; i < routes.length; i++) {
            HttpURLConnection c = open("op=fr_base&cmd=x&" + routes[i]);
            String body = read(c.getInputStream());
            // node1 adds __redirect_from=node1 when forwarding. node2's echo shows it next to the
            // original routing parameter.
            assertTrue(body, body.startsWith("peer GET ") && body.contains("__redirect_from=node1") && body.contains(routes[i]));
            // node2's own headers are copied onto node1's response.
            assertEquals("yes", c.getHeaderField("X-Peer"));
            // Of node2's three cookies, only a=1 reaches the client.
            assertEquals("[a=1]", c.getHeaderFields().get("Set-Cookie").toString());
        }
        seen.clear();
        // A request already marked as coming from node2 is handled on node1 with an empty body and
        // is not sent back to node2.
        assertEquals("", get("op=fr_base&cmd=x&sessionID=node2_1&__redirect_from=node2"));
        assertTrue(seen.isEmpty());
    }

    @Test
    public void testRoutingRules() throws Exception {
        // self, an unknown node, cluster_redirect before sessionID, an id with an op not attach…
        String[] local = {"op=x&sessionID=node1_1", "op=x&sessionID=node9_1",
                "op=x&cluster_redirect=node1&sessionID=node2_1", "op=fr_base&cmd=ah_image&id=node2_1"};
        // Each of these cases is answered on node1 with an empty body, and node2 sees none of
        // them.
        for (int i = 0; i < local.length; i++) {
            assertEquals(local[i], "", get(local[i]));
        }
        assertTrue(seen.isEmpty());
        // With op=attach_img the node2 prefix of id routes the request to the peer, unlike the
        // ah_image case above.
        assertTrue(get("op=attach_img&id=node2_1").startsWith("peer GET "));
    }

    @Test
    public void testRelayedHeadersAndCookies() throws Exception {
        get("op=x&sessionID=node2_1");
        get("op=x&sessionID=node2_chunk");
        // The second request uses node2_chunk, so the chunked answer also passes through the
        // filter.
        assertTrue(relayed.toString(), relayed.contains("x-peer") && relayed.contains("cookie a"));
        // The session and redirect cookies are not added, and neither are the framing headers
        // content-length and transfer-encoding.
        assertTrue(relayed.toString(), !relayed.contains("cookie JSESSIONID") && !relayed.contains("cookie redirect")
                && !relayed.contains("content-length") && !relayed.contains("transfer-encoding"));
        // node2 sends this 302 without a Location header. The /WebReport/go that the client sees
        // can only come from node2's redirect cookie.
        codes.add(302);
        HttpURLConnection c = open("op=x&sessionID=node2_1");
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location").endsWith("/WebReport/go"));
    }

    @Test
    public void testRetryCodes() throws Exception {
        // 505: again with encoded values, sent as they are; 400: a plain POST
        codes.add(505);
        codes.add(400);
        // Trace: GET gets 505, a second GET gets 400, then a POST gets the 200 echo, which makes
        // three requests in seen. Both GETs carry the decoded "v=a b".
        assertTrue(get("op=x&sessionID=node2_1&v=a%20b").startsWith("peer POST "));
        assertEquals(3, seen.size());
        assertTrue(seen.get(0).startsWith("GET ") && seen.get(0).contains("v=a b"));
        assertTrue(seen.get(1).startsWith("GET ") && seen.get(1).contains("v=a b"));
        seen.clear();
        // A 304 on the first GET leads straight to the POST, so node2 sees only two requests.
        codes.add(304);
        assertTrue(get("op=x&sessionID=node2_1").startsWith("peer POST "));
        assertEquals(2, seen.size());
    }

    @Test
    public void testClusterConfigSavedAndReadKeepsPublicURL() throws Exception {
        ClusterConfigManager config = ClusterConfigManager.getInstance();
        config.setPublicURL("http://reports.example.com/WebReport");
        StringWriter xml = new StringWriter();
        XMLPrintWriter writer = new XMLPrintWriter(xml);
        // The config is written out and read back into the same instance. The public URL must
        // survive, and the services keep file order with node2 second.
        config.writeXML(writer);
        writer.flush();
        config.readFromInputStream(new ByteArrayInputStream(xml.toString().getBytes("UTF-8")));
        assertEquals("http://reports.example.com/WebReport", ClusterConfigManager.getInstance().getPublicURL());
        assertEquals("node2", ClusterConfigManager.getInstance().getAllServiceName()[1]);
    }

    @Test
    public void testClusterShare() throws Exception {
        // Each call below varies CS_SN, CS_VT and p and checks which service name comes back.
        String q = "op=cluster_share&CS_BOOKPATH=a.cpt&p=1&CS_SN=";
        assertEquals("SN:node2", get(q + "node2_x&CS_VT=1"));
        // Traces: node2_x with CS_VT=1 gives node2. node1_y gives node2 with CS_VT=1 but node1
        // with CS_VT=2. With p=2, node3 is returned even though cluster.xml does not define it.
        assertEquals("SN:node2", get(q + "node1_y&CS_VT=1"));
        assertEquals("SN:node1", get(q + "node1_y&CS_VT=2"));
        assertEquals("SN:node3", get("op=cluster_share&CS_BOOKPATH=a.cpt&p=2&CS_SN=node3&CS_VT=2"));
        // A non-numeric CS_VT and a negative one both give an Error: page, and the negative value
        // gives the Request Info Error text.
        assertTrue(get(q + "x&CS_VT=abc").startsWith("Error:"));
        assertTrue(get(q + "x&CS_VT=-1").startsWith("Error:Request Info Error"));
    }

    @Test
    public void testLayout() throws Exception {
        String page = get("op=__layout__&cmd=absolute");
        // The page must contain the absolute layout's class name, and no ${ placeholder may be
        // left unfilled.
        assertTrue(page, page.contains("fr-layout-absolute") && !page.contains("${"));
        // A cmd containing ../ yields an empty body.
        assertEquals("", get("op=__layout__&cmd=../x"));
    }

    @Test
    public void testAttachmentImage() throws Exception {
        Attachment attachment = AttachmentHelper.addAttachment(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB));
        // The attachment ID starts with node1_, so an ah_image request for it is answered here
        // rather than routed elsewhere.
        assertTrue(attachment.getID().startsWith("node1_"));
        HttpURLConnection c = open("op=fr_base&cmd=ah_image&id=" + attachment.getID());
        assertEquals("image/png", c.getContentType());
        // The PNG must decode to the 3-pixel-wide image that was stored.
        assertEquals(3, ImageIO.read(c.getInputStream()).getWidth());
        // An unknown ID on this node yields an empty body.
        assertEquals("", get("op=fr_base&cmd=ah_image&id=node1_none"));
    }

    @Test
    public void testMarkHostMemoryOverflow() throws Exception {
        final List<String> logged = new ArrayList<String>();
        // The handler gathers the messages logged under com.fr, so the test can check that the
        // overflow message names node1.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("com.fr").addHandler(handler);
        try {
            // self is already known from the requests made in setUp
            ClusterHelper.markHostMemoryOverflow(null);
        } finally {
            // Removed in finally so that the handler does not stay on the logger if the call
            // throws.
            Logger.getLogger("com.fr").removeHandler(handler);
        }
        assertTrue(logged.toString(), logged.toString().contains("node1"));
    }
}
