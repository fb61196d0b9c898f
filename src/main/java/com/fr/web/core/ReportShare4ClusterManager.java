/*
 * Keeps one ClusterShareInfo per report path in a process-wide singleton and creates it on first
 * request; callers then ask that info which service provides the report for a given set of
 * parameters.
 */
package com.fr.web.core;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The share information of each report path.
 */
public class ReportShare4ClusterManager {
    private static ReportShare4ClusterManager instance = new ReportShare4ClusterManager();

    private ConcurrentMap<String, ClusterShareInfo> shareInfos = new ConcurrentHashMap<String, ClusterShareInfo>();

    private ReportShare4ClusterManager() {
    }

    public static ReportShare4ClusterManager getInstance() {
        return instance;
    }

    public ClusterShareInfo getClusterShareInfo(String bookPath) {
        ClusterShareInfo info = shareInfos.get(bookPath);
        if (info == null) {
            ClusterShareInfo created = new ClusterShareInfo();
            // putIfAbsent settles a race between two threads that both missed: only the first info
            // created is stored, both threads return that one, and the other is dropped before
            // anything is recorded in it.
            info = shareInfos.putIfAbsent(bookPath, created);
            if (info == null) {
                info = created;
            }
        }
        return info;
    }
}
