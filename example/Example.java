/*
 * Sets up a throwaway workspace on disk, makes it the current Env, and then runs one library job
 * after another, printing each result as "job: result". The workspace holds a cluster.xml, a
 * loginboard.xml and one plugin.xml, which later steps read back through the library. The steps
 * run in a set order and share the static state the library keeps, starting with the Env that
 * FRContext holds. The first two indexes are built before PluginLoader.init, and a third is built
 * after it. At the end, a second workspace replaces the first, and the login board and plugin
 * steps run again on it.
 */
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.TableDataSource;
import com.fr.data.impl.TreeAttr;
import com.fr.data.index.IntelligentIndex;
import com.fr.data.index.OriginalIndex;
import com.fr.data.pool.MemoryConnection;
import com.fr.file.ClusterConfigManager;
import com.fr.file.LoginboardManager;
import com.fr.form.ui.tree.LayerConfig;
import com.fr.form.ui.tree.TreeComboboxData;
import com.fr.function.ENNUMBER;
import com.fr.function.MEDIAN;
import com.fr.function.SUM;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.ListDataModel;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.PluginLoader;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginContexts;
import com.fr.plugin.context.hotdeploy.RecoverableTask;
import com.fr.script.CalculatorMap;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.fun.IndexProcessor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.SessionInfo;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.ImageDataUrlCacheManager;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.core.A.AttachmentIDCreatorImpl;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs each library job once, on a workspace and data it makes itself, and prints what comes back.
 */
public class Example {

    /** The IndexProcessor that the example's plugin declares. */
    public static class PluginIndexProcessor implements IndexProcessor {
        /**
         * Wraps the holder's DataModel in an OriginalIndex on the given column, so an index made
         * through this processor scans rows in order. Each plugin.xml that workspace writes names
         * this class under the IndexProcessor point.
         */
        public ObjectHolder createIndex(ObjectHolder holder, int column) {
            return new ObjectHolder(new OriginalIndex(holder.get(DataModel.class), column));
        }
    }

    /** A session of the example's own, as a report engine would subclass it. */
    static class ExampleSession extends SessionIDInfor {
        /**
         * Fills fields inherited from SessionIDInfor; main later reads "region" back through
         * asNameSpace, so the key set here must match that lookup.
         */
        ExampleSession(String ip, String user) {
            remoteAddress = ip;
            bookPath = "sales.cpt";
            webTitle = "Sales";
            // The map is created before the three puts that follow, which all write into it.
            parameterMap4Execute = CalculatorMap.createEmptyMap();
            parameterMap4Execute.put("region", "north");
            parameterMap4Execute.put("fr_username", user);
            parameterMap4Execute.put("fr_authority", "manager");
        }

        /**
         * Knows only the table "ds1", a one-row table made by rows; any other name gives null, as
         * the TableDataSource contract allows. Step 13 in main resolves "ds1" through the session
         * calculator and prints that table's row count.
         */
        public TableDataSource getTableDataSource() {
            return new TableDataSource() {
                public DataModel getTableData(String name) {
                    return "ds1".equals(name) ? rows(new Object[]{"a", 1}) : null;
                }
            };
        }

        /**
         * Gives back text for any name, for example "unresolved x" for x, instead of a value.
         */
        protected Object resolveVariable(Object o, CalculatorProvider calProvider) {
            return "unresolved " + o;
        }

        /**
         * Gives null for every file name.
         */
        public IOFileAttrMark getIOFileAttrMark(String fileName) {
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        // The self argument "node1" marks node1 as this server in the cluster.xml that workspace
        // writes.
        File ws = workspace("node1", "(c) Example", "demo");

        // the start, as the servlet's init does it
        FRContext.setCurrentEnv(new Env(ws.getPath()));
        // AttachmentCacheManager looks up "AttachmentIDCreator" with
        // StableFactory.getMarkedObject; with the creator registered here, attachment ids come
        // from its createID, and without it they would be plain UUIDs.
        StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
        StableFactory.registerMarkedObject("AttachmentIDCreator", new AttachmentIDCreatorImpl());

        // 18. indexes (before any plugin is read)
        IntelligentIndex index = new IntelligentIndex(rows(new Object[]{30}, new Object[]{10}, new Object[]{30}), 0);
        // Each index needs buildIndex before search; this column holds 30 at rows 0 and 2 and 10
        // at row 1.
        index.buildIndex();
        // This column mixes strings and an integer: "x" at rows 0 and 2, and 2 at row 1.
        IntelligentIndex mixed = new IntelligentIndex(rows(new Object[]{"x"}, new Object[]{2}, new Object[]{"x"}), 0);
        mixed.buildIndex();
        print("18 index search(30) / searchAll(30)", index.search(30) + " / " + Arrays.toString(index.searchAll(30)));
        print("18 index over mixed values searchAll(x)", Arrays.toString(mixed.searchAll("x")));

        // 15. plugins
        PluginLoader.init();
        // Fetched after init so that it reflects the plugins read from the workspace's plugins
        // folder.
        PluginLoader loader = PluginLoader.getLoader();
        print("15 plugins installed", loader.pluginsToString());
        // The plugin.xml written by workspace declares Example$PluginIndexProcessor under the
        // point name IndexProcessor, which is the name asked for here.
        print("15 IndexProcessor served", ExtraClassManager.getInstance().getSingle("IndexProcessor").getClass().getName());
        // Unlike the two indexes above, this one is built after the plugins have been read.
        IntelligentIndex byPlugin = new IntelligentIndex(rows(new Object[]{"b"}, new Object[]{"a"}), 0);
        byPlugin.buildIndex();
        print("18 index through the plugin: search(a)", String.valueOf(byPlugin.search("a")));

        // 16. plugin context
        PluginContext context = PluginContexts.createContext();
        // Counts down once from the timer task after 10 ms and once from the executor; await then
        // returns true only if both ran within 5 seconds.
        final CountDownLatch latch = new CountDownLatch(2);
        Timer timer = context.newTimer("example", true);
        timer.schedule(new TimerTask() {
            public void run() {
                latch.countDown();
            }
        }, 10);
        ExecutorService executor = context.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            public void run() {
                latch.countDown();
            }
        });
        final StringBuilder recovered = new StringBuilder();
        // The task appends to recovered, which the print below shows next to the latch result.
        context.executeRecoverable(new RecoverableTask() {
            public void execute() {
                recovered.append("recoverable task ran");
            }
        });
        print("16 plugin context", "timer and executor ran: " + latch.await(5, TimeUnit.SECONDS) + ", " + recovered);
        // Both the timer and the executor are stopped once the latch has been awaited.
        timer.cancel();
        executor.shutdown();

        // 9. cluster settings
        ClusterConfigManager cluster = ClusterConfigManager.getInstance();
        print("9 cluster services", Arrays.toString(cluster.getAllServiceName()) + ", main " + ClusterConfigManager.getMainServiceName());
        print("9 node2 URL", ClusterConfigManager.getServiceURL("node2"));
        print("9 public URL", cluster.getPublicURL());
        StringWriter xml = new StringWriter();
        XMLPrintWriter writer = new XMLPrintWriter(xml);
        cluster.writeXML(writer);
        writer.flush();
        print("9 cluster XML", xml.toString());
        // Loads a config that only turns clustering off; the next print shows how the singleton
        // reads afterwards.
        cluster.readFromInputStream(new ByteArrayInputStream("<ClusterConfig useCluster=\"false\"/>".getBytes("UTF-8")));
        print("9 after readFromInputStream, useCluster", String.valueOf(ClusterConfigManager.getInstance().isUseCluster()));
        // Reads back the XML saved above, so the later steps again see the workspace's cluster
        // settings.
        cluster.readFromInputStream(new ByteArrayInputStream(xml.toString().getBytes("UTF-8")));

        // 12. attachment IDs (self is flagged in this workspace's cluster.xml)
        ClusterManager.getInstance().initClusterServiceConfig(null);
        // The first workspace's cluster.xml flags node1 as self, which is why this step runs on
        // that workspace.
        print("12 attachment ID", new AttachmentIDCreatorImpl().createID());

        // 10. login board
        print("10 login board", LoginboardManager.getInstance().getLoginboardMap().toString());
        StringWriter board = new StringWriter();
        XMLPrintWriter boardWriter = new XMLPrintWriter(board);
        // The board is reset before it is written, so the XML shows the state after the reset.
        LoginboardManager.getInstance().resetLoginboard();
        LoginboardManager.getInstance().writeXML(boardWriter);
        boardWriter.flush();
        print("10 login board reset, as XML", board.toString());

        // 11. image URL cache
        ImageDataUrlCacheManager images = ImageDataUrlCacheManager.getInstance();
        // Maps nest as session id to sheet index to cell point to data URL, so the session map and
        // then the sheet map are put before the URL.
        images.putSessionID2Map(new ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>>(), "s1");
        images.putSheetIndex2Map(new ConcurrentHashMap<Point, String>(), "s1", 0);
        images.putImageUrl2Map("s1", 0, new Point(1, 2), "data:image/png;base64,AA==");
        String cached = images.getImageDataUrl("s1", 0, new Point(1, 2));
        images.clearImageUrlMapBySessionID("s1");
        // The same session, sheet and point are looked up again after clearing session s1.
        print("11 image URL cache", cached + ", after clearing: " + images.getImageDataUrl("s1", 0, new Point(1, 2)));

        // 13. sessions
        ExampleSession session = new ExampleSession("127.0.0.1", "alice");
        // Registration gives the session ID that asNameSpace takes on the next line.
        String sessionID = SessionDealWith.registerSessionIDInfor(session);
        print("13 session", sessionID + ", region " + SessionIDInfor.asNameSpace(sessionID).getVariable("region", null)
                + ", title " + SessionIDInfor.asNameSpace(sessionID).getVariable(SessionInfo.WEBTITLE, null));
        print("13 log parameters", session.durationParameters().toString());
        // addImage is given a 4×4 RGB image; the print shows the string it gives back.
        String image = session.addImage(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
        print("13 image attachment", image);
        session.clearAttachmentsAndChartMap();
        print("13 calculator ds1 rows", String.valueOf(((DataModel) session.createSessionCalculator(null, null).resolveVariable("ds1")).getRowCount()));

        // 14. tree combo box data
        List<LayerConfig> layers = new ArrayList<LayerConfig>();
        layers.add(new LayerConfig(0, rows(new Object[]{"cn", "China"}, new Object[]{"fr", "France"})));
        layers.add(new LayerConfig(1, rows(new Object[]{"cn", "bj", "Beijing"}, new Object[]{"fr", "pa", "Paris"})));
        TreeComboboxData tree = new TreeComboboxData(layers, "Paris", new TreeAttr(true, false), true);
        tree.init(null);
        print("14 tree filtered by Paris", tree.toJSONString());
        print("14 contains France/Paris", String.valueOf(tree.containsAllByView(new String[][]{{"France", "Paris"}}, true)));

        // 17. connection pools
        Connection conn = MemoryConnection.create("org.h2.Driver", "jdbc:h2:mem:example", "sa", "", null);
        PreparedStatement ps = conn.prepareStatement("SELECT ? + 1");
        // The query binds 41, so the value read back is 41 + 1 = 42.
        ps.setInt(1, 41);
        ResultSet rs = ps.executeQuery();
        rs.next();
        print("17 pooled H2 query", String.valueOf(rs.getInt(1)));
        conn.close();
        print("17 pools", MemoryConnection.getJSONConnectionInfo().toString());
        MemoryConnection.resetDataSourcePool();
        print("17 pools after reset", MemoryConnection.getJSONConnectionInfo().toString());

        // 19. formula functions
        FArray array = new FArray();
        array.add(1);
        array.add(2);
        array.add(3);
        array.add(4);
        print("19 SUM(3, 4, 1.5) / SUM(\"70\", 80, TRUE)", new SUM().run(new Object[]{3, 4, 1.5}) + " / " + new SUM().run(new Object[]{"70", 80, true}));
        print("19 MEDIAN([1,2,3,4])", String.valueOf(new MEDIAN().run(new Object[]{array})));
        print("19 ENNUMBER(23.49)", String.valueOf(new ENNUMBER().run(new Object[]{new BigDecimal("23.49")})));

        // 10 and 15 again: another workspace
        File other = workspace("other", "(c) Other", "second");
        // setCurrentEnv stores the new Env and then fires the env-changed listeners.
        FRContext.setCurrentEnv(new Env(other.getPath()));
        print("10 login board of the new workspace", LoginboardManager.getInstance().getCopyRight());
        print("15 plugins of the new workspace", PluginLoader.getLoader().pluginsToString());
    }

    /**
     * Each Object[] is one row of the model, so rows(new Object[]{"a", 1}) is one row with two
     * columns.
     */
    private static DataModel rows(Object[]... rows) {
        return new ListDataModel(Arrays.asList(rows));
    }

    private static void print(String job, String result) {
        System.out.println(job + ": " + result);
    }

    /**
     * Creates a new temp folder and writes three files into it: resources/cluster.xml,
     * resources/loginboard.xml and plugins/<plugin>/plugin.xml. The self attribute is "true" only
     * when self is "node1", and the plugin id is "com.example." + plugin, for example
     * com.example.demo.
     */
    private static File workspace(String self, String copyRight, String plugin) throws Exception {
        File ws = Files.createTempDirectory("workspace").toFile();
        write(ws, "resources/cluster.xml", "<ClusterConfig useCluster=\"true\">"
                + "<ClusterService serviceName=\"node1\" ip=\"127.0.0.1\" port=\"8081\" webAppName=\"WebReport\" main=\"true\" self=\"" + "node1".equals(self) + "\"/>"
                + "<ClusterService serviceName=\"node2\" ip=\"127.0.0.1\" port=\"8082\" webAppName=\"WebReport\"/>"
                + "<PublicURL>http://reports.example.com/WebReport</PublicURL></ClusterConfig>");
        write(ws, "resources/loginboard.xml", "<LoginboardManager><Attributes copyRight=\"" + copyRight + "\"/></LoginboardManager>");
        write(ws, "plugins/" + plugin + "/plugin.xml", "<plugin><id>com.example." + plugin + "</id><name>" + plugin
                + "</name><version>1.0</version><extra><point name=\"IndexProcessor\" class=\"Example$PluginIndexProcessor\"/></extra></plugin>");
        return ws;
    }

    /**
     * Creates any missing parent folders, then writes the text as UTF-8 bytes, replacing a file
     * already there.
     */
    private static void write(File ws, String path, String text) throws Exception {
        File file = new File(ws, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
