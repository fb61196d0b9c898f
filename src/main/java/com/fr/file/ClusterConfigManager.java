/*
 * Keeps the cluster configuration from cluster.xml in one lazily built shared instance: the list
 * of cluster services, four boolean flags and an optional public URL. getInstance reads the file,
 * caches the main service's name and, on a node that is a non-main member, blocks in
 * waitForMainService until the main service answers. The lookup methods scan the same service list
 * by name, by ip and port, by the self or main flag, or by local IP. readXML and writeXML use the
 * same attributes and child tags. readFromInputStream swaps the shared instance for one parsed
 * from a stream.
 */
package com.fr.file;

import com.fr.base.ConfigProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.ManagerFactory;
import com.fr.general.http.HttpClient;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CLUSTER信息管理.
 */
public class ClusterConfigManager extends XMLFileManager {
    /**
     * Shared instance, created by getInstance on its first call and replaced by
     * readFromInputStream.
     */
    private static ClusterConfigManager clusterConfigManager = null;

    /**
     * Set once when the instance is first built and left unchanged by readFromInputStream. It
     * stays empty when the list has no services.
     */
    private static String mainServiceName = "";

    /**
     * Lazily builds the singleton, reads cluster.xml, caches the main service name and, on a
     * non-main member, blocks until the main service answers. Synchronized, so a concurrent first
     * call waits for that instead of getting an instance before its service list is read.
     */
    public static synchronized ClusterConfigManager getInstance() {
        if (clusterConfigManager == null) {
            clusterConfigManager = new ClusterConfigManager();
            clusterConfigManager.readXMLFile();
            mainServiceName = resolveMainServiceName();
            if (isClusterMember()) {
                waitForMainService();
            }
        }
        return clusterConfigManager;
    }

    /**
     * Takes the service chosen by resolveMainServices, which is a flagged main or else the first
     * entry, and gives an empty string only for an empty list.
     */
    private static String resolveMainServiceName() {
        ClusterService service = clusterConfigManager.resolveMainServices();
        return service != null ? service.getServiceName() : StringUtils.EMPTY;
    }

    public static String getMainServiceName(){
        return mainServiceName;
    }

    /**
     * 是否为cluster模式，一个旧版本的判断
     * @param self service
     * @param main service
     * @return true:old
     */
    private static boolean isOldCluster(ClusterService self, ClusterService main) {
        // resolveMainServices falls back to the first entry when none is flagged. So a main
        // without isMain means no flagged main exists, and that case counts as old style just like
        // a missing self or main.
        return self == null || main == null || !main.isMain();
    }

    /**
     * True only when both resolve, main is really flagged, and self is another entry. For example,
     * [A main, B self] gives true, while [A main+self] gives false.
     */
    private static boolean isClusterMember() {
        ClusterService self = clusterConfigManager.resolveSelfServices();
        ClusterService main = clusterConfigManager.resolveMainServices();
        if (isOldCluster(self, main)) {
            return false;
        }
        return !self.isMain();
    }

    /**
     * Expects the shared instance to exist with at least one service, since getDefaultUrl reads
     * fields of the resolved main. Every request sends op=schedule_cluster&cmd=start_manager. It
     * throws nothing, so getInstance goes on whatever the result.
     */
    public static void waitForMainService() {
        String mainServiceURL = getDefaultUrl(clusterConfigManager.resolveMainServices());

        // step 1: check isAlive
        HashMap pars = new HashMap();
        pars.put("op", "schedule_cluster");
        pars.put("cmd", "start_manager");
        // Polls once a second with no limit until the main service returns HTTP 200. Only the
        // status code is checked here.
        while (new HttpClient(mainServiceURL, pars).getResponseCode() != HttpURLConnection.HTTP_OK) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and polling goes on.
                FRLogger.getLogger().error(e.getMessage());
            }
        }
        // step 2: start
        String result = new HttpClient(mainServiceURL, pars).getResponseText();
        // Boolean.valueOf gives true only for the text "true" in any case; null or any other text
        // gives false and is logged.
        boolean isSuc = Boolean.valueOf(result).booleanValue();
        if (!isSuc) {
            FRLogger.getLogger().error("Server Connect Failed : " + result);
        }
    }

    /**
     * Goes through getInstance, so the first call may block while waiting for the main service. A
     * null or unknown name gives an empty string.
     */
    public static String getServiceURL(String serviceName) {
        ClusterService service = ClusterConfigManager.getInstance().getService(serviceName);

        return service == null ? StringUtils.EMPTY : getDefaultUrl(service);
    }

    public static String getDefaultUrl(ClusterService service){
        ConfigProvider configProvider = ManagerFactory.getConfigProvider();
        String servletName = configProvider == null? "ReportServer":configProvider.getServletMapping();
        return "http://" + service.getIp()
                                   + ":" + service.getPort()
                                   + "/" + service.getWebAppName()
                                   + "/" + servletName;
    }

    /**
     * 构造方法.
     */
    private ClusterConfigManager() {

    }

    /**
     * 获取文件名
     * @return 获取文件名
     */
    public String fileName() {
        return "cluster.xml";
    }

    /**
     * 根据服务名找到服务
     * 
     * @param serviceName 集群服务名
     * @return ClusterService 服务项对象
     */
    public ClusterService getService(String serviceName) {
        if (serviceName == null) {
            return null;
        }

        // Linear scan, so with duplicate names the earliest entry wins.
        for (int i = 0; i < serviceList.size(); i++) {
            if (ComparatorUtils.equals(serviceName, serviceList.get(i).getServiceName())) {
                return serviceList.get(i);
            }
        }
        return null;
    }

    /**
     * 获得集群的名称
     * 
     * @return 所有集群名称
     */
    public String[] getAllServiceName() {
        // Names come out in list order, one per entry; an empty list gives an empty array.
        String[] result = new String[serviceList.size()];
        for (int i = 0; i < serviceList.size(); i++) {
            result[i] = serviceList.get(i).getServiceName();
        }
        return result;
    }

    /**
     * Returns a new list without the entries equal to the given service by ComparatorUtils.equals.
     * A null argument gives a copy of the whole list.
     */
    public List getOtherServices(ClusterService service) {
        List result = new ArrayList();
        for (int i = 0; i < serviceList.size(); i++) {
            if (service == null || !ComparatorUtils.equals(service, serviceList.get(i))) {
                result.add(serviceList.get(i));
            }
        }
        return result;
    }

    /**
     * The first entry flagged as self wins. Only when none is flagged does the IP and name match
     * run.
     */
    public ClusterService resolveSelfServices() {
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).isSelf()) {
                return serviceList.get(i);
            }
        }
        return findSelfServiceByIpAndName();
    }

    /**
     * 获取自身所对应的服务项
     * 
     * @return 服务对象
     */
    private ClusterService findSelfServiceByIpAndName() {
        try {
            String localhostIP = BaseClusterHelper.getLocalIP();
            List sameIPList = new ArrayList();
            // A service on the local IP whose name appears in the environment path is returned at
            // once. Otherwise it is chosen only if it is the sole service on that IP; two or more
            // give null.
            for (int i = 0, size = serviceList.size(); i < size; i++) {
                ClusterService service = serviceList.get(i);
                if (ComparatorUtils.equals(localhostIP, service.getIp())) {
                    sameIPList.add(service);

                    if (matchServiceName(service.getServiceName())) {
                        return service;
                    }
                }

            }
            return sameIPList.size() == 1 ? (ClusterService) sameIPList.get(0) : null;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        return null;
    }

    /**
     * Substring test against the absolute path of the environment path. An empty name or a path
     * that does not exist gives false.
     */
    private boolean matchServiceName(String serviceName) throws IOException {
        if (StringUtils.isEmpty(serviceName)) {
            return false;
        }
        String path = GeneralContext.getEnvProvider().getPath();
        File environmentFile = new File(path);
        if (environmentFile.exists()) {
            return environmentFile.getAbsolutePath().indexOf(serviceName) != -1;
        }
        return false;
    }

    /**
     * First flagged main, else the first entry, else null for an empty list.
     */
    public ClusterService resolveMainServices() {
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).isMain()) {
                return serviceList.get(i);
            }
        }
        return serviceList.size() > 0 ? serviceList.get(0) : null;
    }

    /**
     * Ip and port must both match; the first such entry is returned, otherwise null.
     */
    public ClusterService resolveSelfServicesByIPAndPort(String ip, String port) {
        for (int i = 0; i < serviceList.size(); i++) {
            ClusterService service = serviceList.get(i);
            if (ComparatorUtils.equals(ip, service.getIp())
                && ComparatorUtils.equals(port, service.getPort())) {
                return service;

            }
        }
        return null;
    }

    /**
     * 读取xml.
     * @param reader xml字符流读取器
     */
    public void readXML(XMLableReader reader) {
        // The root attribute pass empties the list before the child tags add to it, so reading
        // again does not duplicate entries. Missing flags default to false.
        if (reader.isAttr()) {//Read Attributes
            if (serviceList == null) {
                serviceList = new ArrayList<ClusterService>();
            } else {
                serviceList.clear();
            }

            this.setUseCluster(reader.getAttrAsBoolean("useCluster", false));
            this.setUseShare(reader.getAttrAsBoolean("useShare", false));
            this.setSticky(reader.getAttrAsBoolean("sticky", false));
            this.setEncode(reader.getAttrAsBoolean("encode", false));
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("XMLVersion")) {
                String versionString = reader.getElementValue();
                if (versionString != null) {
                    reader.setXmlVersionByString(versionString);
                }
            } else if ("ClusterService".equals(tagName)) {
                // Services are appended in file order, which decides the first-entry fallbacks and
                // duplicate-name lookups above.
                ClusterService service = new ClusterService();
                reader.readXMLObject(service);
                serviceList.add(service);
            } else if ("PublicURL".equals(tagName)) {
                this.publicURL = reader.getElementValue();
            }

        }
    }

    /**
     * 输出xml.
     * @param writer xml字符流输出器
     */
    public void writeXML(XMLPrintWriter writer) {
        // Mirrors readXML: root flags, then services in list order, then PublicURL only when
        // non-empty, so reading the output back gives the same state.
        writer.startTAG("ClusterConfig")
            .attr("useCluster", useCluster)
            .attr("useShare", useShare)
            .attr("sticky", sticky)
            .attr("encode", encode);
        for (int i = 0; i < serviceList.size(); i++) {
            serviceList.get(i).writeXML(writer);
        }
        if (StringUtils.isNotEmpty(publicURL)) {
            writer.startTAG("PublicURL").textNode(publicURL).end();
        }

        writer.end();
    }


    /**
     * Starts non-null, so the lookups work even before any file is read.
     */
    private List<ClusterService> serviceList = new ArrayList<ClusterService>();

    private boolean useCluster = false;
    private boolean useShare = false;
    private boolean sticky = false;
    private boolean encode = false;

    /**
     * Null or empty means getPublicURL falls back to the main service IP.
     */
    private String publicURL;

    public boolean isUseCluster() {
        return useCluster;
    }

    public void setUseCluster(boolean useCluster) {
        this.useCluster = useCluster;
    }

    public boolean isUseShare() {
        return useShare;
    }

    public void setUseShare(boolean useShare) {
        this.useShare = useShare;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isEncode() {
        return encode;
    }

    public void setEncode(boolean encode) {
        this.encode = encode;
    }

    public String getPublicURL() {
        return StringUtils.isEmpty(publicURL) ? BaseClusterHelper.getMainServiceIP() : publicURL;
    }

    public void setPublicURL(String publicURL) {
        this.publicURL = publicURL;
    }

    @Override
    public void readFromInputStream(InputStream inputStream) throws Exception {
        ClusterConfigManager manager = new ClusterConfigManager();
        XMLTools.readInputStreamXML(manager, inputStream);
        clusterConfigManager = manager;
    }
}
