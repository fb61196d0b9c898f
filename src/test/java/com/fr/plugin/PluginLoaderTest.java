/*
 * Checks PluginLoader on throw-away workspaces. The test writes plugins/<id>/plugin.xml files,
 * makes a new Env current, and inspects which plugins the loader installs, lists and starts. Proc
 * is the IndexProcessor the plugins declare, so whether ExtraClassManager serves it shows whether
 * a plugin started. The tests cover hidden, dated, dependent and lazily read plugins, licence
 * files, workspace switches and deletion. After each test the Env is cleared and a NORMAL
 * plugin-read event is fired.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.index.IndexProcessFactory;
import com.fr.data.index.OriginalIndex;
import com.fr.general.data.DataModel;
import com.fr.general.GeneralContext;
import com.fr.general.data.ListDataModel;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.IndexProcessor;
import com.fr.stable.plugin.PluginReadListener;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;

import static org.junit.Assert.*;

public class PluginLoaderTest {

    /**
     * It wraps the holder's DataModel in an OriginalIndex, so the factory check below can tell
     * that the plugin's processor is in use.
     */
    public static class Proc implements IndexProcessor {
        public ObjectHolder createIndex(ObjectHolder holder, int column) {
            return new ObjectHolder(new OriginalIndex((DataModel) holder.get(DataModel.class), column));
        }
    }

    /**
     * Extra XML that declares Proc under the IndexProcessor point; it is appended to a plugin.xml.
     */
    private static final String PROC = "<extra><point name=\"IndexProcessor\" class=\"" + Proc.class.getName() + "\"/></extra>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void reset() {
        FRContext.setCurrentEnv(null);
        // no plugin is left: IndexProcessFactory drops a test plugin's processor
        GeneralContext.firePluginReadListener(PluginReadListener.Status.NORMAL);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Writes plugins/<id>/plugin.xml with id, name, version and any extra XML. Rewriting it with
     * another version is how the tests present an updated plugin.
     */
    private static File plugin(File ws, String id, String version, String more) throws IOException {
        File dir = new File(ws, "plugins/" + id);
        write(new File(dir, "plugin.xml"), "<plugin><id>" + id + "</id><name>" + id + "</name><version>" + version
                + "</version>" + more + "</plugin>");
        return dir;
    }

    /**
     * Making the new Env current is what triggers reading that workspace; the loader is fetched
     * after the switch.
     */
    private static PluginLoader switchTo(File ws) {
        FRContext.setCurrentEnv(new Env(ws.getAbsolutePath()));
        return PluginLoader.getLoader();
    }

    @Test
    public void testLoadServeReloadDelete() throws Exception {
        // Registers the real ExtraClassManager under its marked name, the name through which
        // plugin extras are served.
        StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
        ExtraClassManager manager = ExtraClassManager.getInstance();
        File ws = tmp.newFolder();
        // An empty jar is placed beside idx's plugin.xml.
        new JarOutputStream(new FileOutputStream(new File(plugin(ws, "idx", "1.0", PROC), "idx.jar"))).close();
        // hid is hidden. old has a past jartime and declares Proc under point X. dep has a future
        // jartime and depends on an absent plugin. lazy asks to wait for read.
        plugin(ws, "hid", "1.1", "<hidden>true</hidden>");
        plugin(ws, "old", "1.2", "<jartime>2000-01-01</jartime><extra><point name=\"X\" class=\"" + Proc.class.getName() + "\"/></extra>");
        plugin(ws, "dep", "1.3", "<jartime>2999-01-01</jartime><dependence><item id=\"absent\"/></dependence>");
        plugin(ws, "lazy", "1.4", "<waitForRead>true</waitForRead>");
        PluginLoader loader = switchTo(ws);

        // Four are installed and listed, including old and dep. Hidden hid is left out of
        // getInstalled, the JSON list and getPluginById, yet findPlugin still returns it.
        assertEquals(4, loader.getInstalled().length);
        JSONArray list = new JSONArray(loader.pluginsToString());
        Map<String, String> versions = new HashMap<String, String>();
        for (int i = 0; i < list.length(); i++) {
            versions.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i).getString("version"));
        }
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("idx", "1.0");
        expected.put("old", "1.2");
        expected.put("dep", "1.3");
        expected.put("lazy", "1.4");
        assertEquals(expected, versions);
        assertNull(loader.getPluginById("hid"));
        assertEquals("1.1", loader.findPlugin("hid").getVersion());

        // idx's Proc is served as one reused instance and is what IndexProcessFactory uses.
        // Nothing is served for old's point X.
        assertSame(Proc.class, manager.getSingle("IndexProcessor").getClass());
        assertSame(manager.getSingle("IndexProcessor"), manager.getSingle("IndexProcessor"));
        assertTrue(IndexProcessFactory.createIndex(new ListDataModel(new ArrayList<Object[]>()), 0) instanceof OriginalIndex);
        assertNull(manager.getSingle("X"));

        // re-read while asked to wait; once it no longer asks, it leaves the pending set
        plugin(ws, "lazy", "2.0", "");
        loader.readPluginsWaitForRead();
        assertEquals("2.0", loader.getPluginById("lazy").getVersion());
        plugin(ws, "lazy", "3.0", "");
        // 2.0 dropped waitForRead, so this second re-read skips the 3.0 written just before.
        loader.readPluginsWaitForRead();
        assertEquals("2.0", loader.getPluginById("lazy").getVersion());

        // a licence file is refused: the plugin is neither installed nor started
        File licWs = tmp.newFolder();
        write(new File(plugin(licWs, "lic", "1.0", PROC), "lic.lic"), "anything");
        loader = switchTo(licWs);
        // getSingle gives null as well, so the processor from the previous workspace was dropped
        // on the switch.
        assertEquals(0, loader.getInstalled().length);
        assertNull(manager.getSingle("IndexProcessor"));

        File ws2 = tmp.newFolder();
        plugin(ws2, "w2", "1.0", PROC);
        loader = switchTo(ws2);
        // After switching to ws2, hid is not found any more, w2 is the one installed plugin, and
        // its Proc is served. Deleting w2 uninstalls it and withdraws the processor.
        assertNull(loader.findPlugin("hid"));
        Plugin w2 = loader.getPluginById("w2");
        assertEquals(1, loader.getInstalled().length);
        assertNotNull(manager.getSingle("IndexProcessor"));
        loader.deletePlugin(w2);
        assertEquals(0, loader.getInstalled().length);
        assertNull(manager.getSingle("IndexProcessor"));
    }

    @Test
    public void testLazyReadStartsOnlyUnexpiredLicensedPlugin() throws Exception {
        ExtraClassManager manager = ExtraClassManager.getInstance();
        // Each round uses a fresh workspace whose lazy plugin declares Proc and starts on the
        // first read.
        for (int i = 0; i < 3; i++) {
            File ws = tmp.newFolder();
            File dir = plugin(ws, "lazy", "1.0", "<waitForRead>true</waitForRead>" + PROC);
            PluginLoader loader = switchTo(ws);
            assertSame(Proc.class, manager.getSingle("IndexProcessor").getClass());
            // 0: plain re-read; 1: a licence file beside it; 2: a past jartime
            plugin(ws, "lazy", "2.0", (i == 2 ? "<jartime>2000-01-01</jartime>" : "") + PROC);
            if (i == 1) {
                write(new File(dir, "lazy.lic"), "anything");
            }
            loader.readPluginsWaitForRead();
            // The re-read records 2.0 in all three rounds, but the processor survives only in
            // round 0. The licence file and the past jartime stop the start, not the read.
            assertEquals("2.0", loader.getPluginById("lazy").getVersion());
            assertEquals(i == 0, manager.getSingle("IndexProcessor") != null);
        }
    }
}
