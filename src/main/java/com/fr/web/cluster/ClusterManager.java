package com.fr.web.cluster;

import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;

import javax.servlet.http.HttpServletRequest;

/**
 * Knows which service of the cluster this node is.
 */
public class ClusterManager {
    private static ClusterManager instance = new ClusterManager();

    /**
     * Volatile, so a self resolved by one request thread is seen by every other thread without
     * locking.
     */
    private volatile ClusterService selfService;

    private ClusterManager() {
    }

    public static ClusterManager getInstance() {
        return instance;
    }

    /**
     * Finds self once: from the settings, else by the address and port the request came in on.
     */
    public void initClusterServiceConfig(HttpServletRequest req) {
        // While no self is found, each call tries again. Once one is set, it is never looked up
        // again.
        if (selfService != null) {
            return;
        }
        ClusterConfigManager manager = ClusterConfigManager.getInstance();
        ClusterService service = manager.resolveSelfServices();
        if (service == null) {
            // Falls back to the local address and port of the request, the port turned into text.
            service = manager.resolveSelfServicesByIPAndPort(req.getLocalAddr(), String.valueOf(req.getLocalPort()));
        }
        selfService = service;
    }

    public ClusterService getSelfService() {
        return selfService;
    }

    /**
     * @return the id prefixed with this node's name and '_', the id as it is when self is unknown
     */
    public static String clusterHelp(String id) {
        ClusterService self = instance.getSelfService();
        // For example, service "node1" with id "abc" gives "node1_abc".
        return self == null ? id : self.getServiceName() + "_" + id;
    }
}
