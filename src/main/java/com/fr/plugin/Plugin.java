package com.fr.plugin;

import com.fr.base.Env;
import com.fr.general.FRLogger;
import com.fr.plugin.dependence.PluginDependence;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plugin, read from a plain plugin.xml:
 * <pre>
 * &lt;plugin&gt;
 *   &lt;id&gt;com.x.demo&lt;/id&gt; &lt;name&gt;Demo&lt;/name&gt; &lt;version&gt;1.0&lt;/version&gt;
 *   &lt;hidden&gt;false&lt;/hidden&gt; &lt;waitForRead&gt;false&lt;/waitForRead&gt;
 *   &lt;jartime&gt;2030-12-31&lt;/jartime&gt;  (expiry date; none = never expires)
 *   &lt;dependence&gt;&lt;item id="com.x.other"/&gt;&lt;/dependence&gt;
 *   &lt;extra&gt;&lt;point name="IndexProcessor" class="com.x.MyIndexProcessor"/&gt;&lt;/extra&gt;
 * &lt;/plugin&gt;
 * </pre>
 */
public class Plugin implements XMLReadable {

    private String folder;
    private String id;
    private String name;
    private String version;
    private boolean hidden;
    private boolean waitForRead;
    private String jartime;
    private List<String> dependences = new ArrayList<String>();
    private Map<String, String> extras = new HashMap<String, String>();
    // set by start; a plugin serves extension classes only once started
    private ClassLoader loader;

    public Plugin(String folder) {
        this.folder = folder;
    }

    /**
     * The element's own call is ignored. dependence and extra hand their element back to this
     * method, so their item and point children arrive here as child calls. An item or point placed
     * directly under plugin is taken as well. A missing attribute is stored as null, and a
     * repeated point name keeps the last class.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("id".equals(tag)) {
            id = reader.getElementValue();
        } else if ("name".equals(tag)) {
            name = reader.getElementValue();
        } else if ("version".equals(tag)) {
            version = reader.getElementValue();
        } else if ("hidden".equals(tag)) {
            // parseBoolean gives true only for "true" in any case. The text is not trimmed, so "
            // true " reads as false.
            hidden = Boolean.parseBoolean(reader.getElementValue());
        } else if ("waitForRead".equals(tag)) {
            waitForRead = Boolean.parseBoolean(reader.getElementValue());
        } else if ("jartime".equals(tag)) {
            jartime = reader.getElementValue();
        } else if ("dependence".equals(tag) || "extra".equals(tag)) {
            reader.readXMLObject(this);
        } else if ("item".equals(tag)) {
            dependences.add(reader.getAttrAsString("id", null));
        } else if ("point".equals(tag)) {
            extras.put(reader.getAttrAsString("name", null), reader.getAttrAsString("class", null));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isWaitForRead() {
        return waitForRead;
    }

    /**
     * True when the expiry date is before today; an unreadable date counts as expired.
     */
    public boolean checkIfJarExpired() {
        if (jartime == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Both sides are dates at midnight. On the expiry day itself the jar is not expired;
            // from the next day on it is. Example: 2030-12-31 counts as expired from 2031-01-01.
            return format.parse(jartime).before(format.parse(format.format(new Date())));
        } catch (ParseException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return true;
        }
    }

    public PluginDependence getDependence() {
        // Hands over this plugin's own list; null when no dependence is declared.
        return dependences.isEmpty() ? null : new PluginDependence(this, dependences);
    }

    /**
     * Starts the plugin: a class loader over the jars in its workspace folder.
     */
    public void start(Env env) throws MalformedURLException {
        File[] jars = new File(env.getPath(), StableUtils.pathJoin("plugins", folder)).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String fileName) {
                return fileName.endsWith(".jar");
            }
        });
        // listFiles gives null when the folder is missing or is not a directory. The plugin still
        // starts, with no jars.
        URL[] urls = new URL[jars == null ? 0 : jars.length];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = jars[i].toURI().toURL();
        }
        // Delegation is parent-first, so a class the server's loader can see is taken from there
        // rather than from the plugin jars.
        loader = new URLClassLoader(urls, Plugin.class.getClassLoader());
    }

    /**
     * plugin.xml is read as it is; nothing is decrypted.
     */
    public InputStream readEncryptXml(InputStream in) {
        return in;
    }

    /**
     * The class this plugin declares for the point, through its class loader; null when the
     * plugin is not started or declares none.
     */
    Class loadExtraClass(String point) throws ClassNotFoundException {
        String className = extras.get(point);
        return loader == null || className == null ? null : loader.loadClass(className);
    }
}
