/*
 * Keeps one shared registry of plugins, read from two places: the install home's plugins folder
 * and the current environment's plugins folder. Install-home plugin.xml files are parsed as plain
 * XML. Environment plugins are decrypted, license-checked and started before they are registered.
 * Visible plugins and hidden plugins sit in two maps keyed by id, and each registered plugin is
 * pushed to PluginConfigManager. Static listeners rebuild the singleton whenever the environment
 * or registration status changes. Folders whose plugins wait for later reading are queued and
 * reread by readPluginsWaitForRead.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.plugin.dependence.PluginDependence;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.RegStatusChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.plugin.PluginReadListener;
import com.fr.stable.plugin.event.PluginChangeTransponder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.ResourceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 插件加载类, 从工作空间的plugins文件夹中获得插件,<br>
 * 并添加到插件管理器中
 */

public class PluginLoader implements XMLWriter, XMLReadable {


    static {
        // An environment switch discards the loader and rereads every plugin, because the
        // environment-side plugins depend on which Env is current.
        GeneralContext.addEnvChangedListenerToLast(new EnvChangedListener() {
            public void envChanged() {
                foreInit();
            }
        });
        // A registration status change triggers the same full reload; the status value itself is
        // not used.
        GeneralContext.addRegStatusChangedListener(new RegStatusChangedListener() {
            public void regStatusChanged(boolean status) {
                foreInit();
            }
        });

        // Plugin config is resynced after each read notification, both the NORMAL one from the
        // first read and the LAZY one from readPluginsWaitForRead.
        GeneralContext.addPluginReadListener(new PluginReadListener() {
            public void success(Status status) {
                PluginConfigManager.getProviderInstance().syncPluginConfig();
            }
        });
    }


    /**
     * Visible plugins keyed by id. A later put with the same id replaces the earlier one, so an
     * environment plugin overrides an install-home plugin with the same id, since readFromEnv runs
     * second.
     */
    private Map<String, Plugin> plugins = new HashMap<String, Plugin>();
    /**
     * Folder names under the environment's "plugins" directory whose plugin reported
     * isWaitForRead. A name leaves this set only after a reread where the plugin no longer waits.
     */
    private Set<String> pluginsFoldersWaitForRead = new HashSet<String>();
    /**
     * Hidden plugins are left out of getInstalled, isInstalled and getPluginById; only findPlugin
     * reaches them.
     */
    private Map<String, Plugin> hiddenPlugins = new HashMap<String, Plugin>();
    /**
     * Null until init runs, and set back to null by destroy.
     */
    private static PluginLoader loader = null;

    public static synchronized PluginLoader getLoader() {
        init();

        return loader;
    }


    /**
     * Only the first call builds and reads. A read failure is logged, the partly filled loader is
     * kept, and nothing is retried until foreInit.
     */
    public static synchronized void init() {
        if (loader == null) {
            loader = new PluginLoader();
            try {
                loader.readPlugins();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Order matters: destroy nulls the loader so init builds and reads a fresh one, and the JS
     * resource cache is cleared afterwards.
     */
    public static synchronized void foreInit() {
        destroy();
        init();
        ResourceHelper.clearAllJsCache();

    }

    /**
     * Only the reference is dropped; the old instance's maps are not cleared, so code still
     * holding it sees the old plugins.
     */
    private static void destroy() {
        beforeDestroy();
        loader = null;
    }

    private static void beforeDestroy() {
        PluginChangeTransponder.getInstance().clearSpecificPluginListener();
    }

    /**
     * If no Env is current, nothing is read and the queued folders stay for the next call. Parse,
     * license or start failures are logged, but the plugin is still added. A missing plugin.xml
     * keeps its folder queued. LAZY is fired even when no folder was read.
     */
    public void readPluginsWaitForRead() {
        synchronized (this) {
            Env env = FRContext.getCurrentEnv();
            if (env == null) {
                return;
            }
            // Removals are collected and applied after the loop, because removing from the set
            // while iterating it would throw ConcurrentModificationException.
            Set<String> removes = new HashSet<String>();
            for (String pluginFolder : loader.pluginsFoldersWaitForRead) {
                InputStream in = null;

                try {
                    in = env.readBean("plugin.xml", StableUtils.pathJoin("plugins", pluginFolder));
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
                if (in != null) {
                    Plugin plugin = new Plugin(pluginFolder);
                    try {
                        XMLTools.readInputStreamXML(plugin, plugin.readEncryptXml(in));
                        //checkLicence
                        PluginManagerHelper.checkLic(plugin, env.readBean(plugin.getId() + ".lic", StableUtils.pathJoin("plugins", pluginFolder)));
                        // An expired jar is registered but not started.
                        if (!plugin.checkIfJarExpired()) {
                            plugin.start(env);
                        }
                    } catch (Exception e) {
                        FRLogger.getLogger().error(e.getMessage(), e);
                    }
                    addPlugin(plugin);
                    if (!plugin.isWaitForRead()) {
                        removes.add(pluginFolder);
                    }
                }
            }
            pluginsFoldersWaitForRead.removeAll(removes);
            GeneralContext.firePluginReadListener(PluginReadListener.Status.LAZY);
        }
    }

    public void addRemotePlugin(Plugin plugin) {
        addPlugin(plugin);
    }

    /**
     * isHidden chooses the map. Remote and local plugins take this same path, so both reach the
     * config manager.
     */
    private void addPlugin(Plugin plugin) {
        if (!plugin.isHidden()) {
            plugins.put(plugin.getId(), plugin);
        } else {
            hiddenPlugins.put(plugin.getId(), plugin);
        }

        PluginConfigManager.getProviderInstance().pushNewPlugin(plugin);
    }

    /**
     * Install-home plugins are read first so that environment plugins with the same id win. With
     * no current Env, the environment is skipped and NORMAL is not fired.
     */
    private void readPlugins() throws Exception {
        readFromInstallHome();
        if (FRContext.getCurrentEnv() == null) {
            return;
        }

        readFromEnv();

        GeneralContext.firePluginReadListener(PluginReadListener.Status.NORMAL);
    }


    private void readFromInstallHome() throws Exception {
        String installHome = StableUtils.getInstallHome();
        // An install home of "." is treated as having no install-home plugins.
        if (".".equals(installHome)) {
            return;
        }

        String path = StableUtils.pathJoin(installHome, "plugins");
        File file = new File(path);

        File[] files = file.listFiles();
        // listFiles returns null when the path is missing or not a directory.
        if (files == null) {
            return;
        }
        for (File folder : files) {
            if (!folder.isDirectory()) {
                continue;
            }

            File pluginXml = new File(StableUtils.pathJoin(folder.getAbsolutePath(), "plugin.xml"));
            if (!pluginXml.exists()) {
                continue;
            }

            /**这里直接读取plugin.xml, 不经解密*/
            FileInputStream inputStream = new FileInputStream(pluginXml);
            Plugin plugin = new Plugin(folder.getName());
            XMLTools.readInputStreamXML(plugin, inputStream);

            // Expiry is only logged here; the plugin is still added, and install-home plugins are
            // never license-checked or started.
            if (plugin.checkIfJarExpired()) {
                FRLogger.getLogger().error(Inter.getLocText("FR-Plugin-Jar_Expired") + plugin.getName());
            }
            addPlugin(plugin);
        }
    }

    /**
     * An expired plugin is logged and added but is not license-checked, queued, started or counted
     * for dependencies. Every other plugin goes through license check, queueing, dependency
     * collection, start and add, in that order.
     */
    private void readFromEnv() throws Exception {
        Env current = FRContext.getCurrentEnv();

        FileNode[] nodes = current.listFile("plugins");

        Set<PluginDependence> dependences = new HashSet<PluginDependence>();

        for (FileNode fileNode : nodes) {
            if (!fileNode.isDirectory()) {
                continue;
            }
            InputStream in = current.readBean("plugin.xml", StableUtils.pathJoin("plugins", fileNode.getName()));

            if (in == null) {
                continue;
            }

            Plugin plugin = new Plugin(fileNode.getName());
            XMLTools.readInputStreamXML(plugin, plugin.readEncryptXml(in));

            if (plugin.checkIfJarExpired()) {
                FRLogger.getLogger().error(Inter.getLocText("FR-Plugin-Jar_Expired") + plugin.getName());
                addPlugin(plugin);
                continue;
            }

            current.checkAndRegisterLic(fileNode, plugin);

            // A waiting plugin is still started and added now; its folder is only recorded for a
            // later reread.
            if (plugin.isWaitForRead()) {
                pluginsFoldersWaitForRead.add(fileNode.getName());
            }
            PluginDependence d = plugin.getDependence();
            if (d != null) {
                dependences.add(d);
            }

            plugin.start(current);//启动插件

            addPlugin(plugin);

        }

        current.readPluginLicenses();


        // Dependencies are checked only after every folder has been processed.
        analyDependence(dependences);
    }

    private void analyDependence(Set<PluginDependence> dependences) {
        for (PluginDependence dependence : dependences) {
            dependence.checkDependExist();
        }
    }


    /**
     * Reads "<id>.lic" from the plugin's folder in the current Env and hands it to
     * PluginManagerHelper.checkLic.
     */
    public void checkAndRegisterLic(FileNode filenode, Plugin plugin) throws Exception {
        Env env = FRContext.getCurrentEnv();
        /** 校验licence */
        PluginManagerHelper.checkLic(plugin, env.readBean(plugin.getId() + ".lic", StableUtils.pathJoin("plugins", filenode.getName())));
    }


    /**
     * Returns visible plugins only, in no fixed order, because they come from a HashSet.
     */
    public Plugin[] getInstalled() {
        Set<Plugin> set = getPluginSet();
        return set.toArray(new Plugin[set.size()]);
    }

    private Set<Plugin> getPluginSet() {
        // Collects values into a HashSet, so plugins equal under Plugin.equals collapse into one.
        Set<Plugin> set = new HashSet<Plugin>();
        for (Map.Entry<String, Plugin> entry : plugins.entrySet()) {
            set.add(entry.getValue());
        }
        return set;
    }

    /**
     * Matches by id against visible plugins only.
     */
    public boolean isInstalled(Plugin plugin) {
        return plugins.containsKey(plugin.getId());
    }

    /**
     * 通过插件ID得到插件
     *
     * @param id 插件id, 比如:com.fr.plugin.test
     * @return 返回插件
     */
    public Plugin getPluginById(String id) {
        return plugins.get(id);
    }


    /**
     * 将已安装插件的id和版本输出为JSON数组
     *
     * @return JSON数组字符串
     * @throws Exception
     */
    public String pluginsToString() throws Exception {
        // An empty registry gives "[]". One plugin gives a single object holding its id and
        // version.
        JSONArray jsonArray = new JSONArray();
        Set<Plugin> set = getPluginSet();

        for (Plugin plugin : set) {
            JSONObject object = new JSONObject();
            object.put("id", plugin.getId());
            object.put("version", plugin.getVersion());
            jsonArray.put(object);
        }

        return jsonArray.toString();
    }


    /**
     * The loader holds no XML state, so reading and writing are no-ops.
     */
    public void readXML(XMLableReader reader) {
    }


    public void writeXML(XMLPrintWriter writer) {
    }


    /**
     * Removes from the visible map only; a hidden plugin with that id stays. The config entry is
     * removed before the sync.
     */
    public void deletePlugin(Plugin plugin) {
        plugins.remove(plugin.getId());
        PluginConfigManager.getProviderInstance().removePlugin(plugin);
        PluginConfigManager.getProviderInstance().syncPluginConfig();
    }

    /**
     * Visible plugins are checked first, so a visible plugin wins over a hidden one with the same
     * id.
     */
    public Plugin findPlugin(String plugin) {
        //直接从缓存中查找是否存在
        Plugin p = getPluginById(plugin);

        if (p == null) {
            //再从隐藏插件中查找
            p = getHiddenPluginById(plugin);
        }

        return p;
    }

    private Plugin getHiddenPluginById(String plugin) {
        Set<Map.Entry<String, Plugin>> entries = hiddenPlugins.entrySet();
        for (Map.Entry<String, Plugin> entry : entries) {
            Plugin p = entry.getValue();
            // Linear scan comparing each plugin's id, not the map key.
            if (ComparatorUtils.equals(p.getId(), plugin)) {
                return p;
            }
        }

        return null;
    }
}
