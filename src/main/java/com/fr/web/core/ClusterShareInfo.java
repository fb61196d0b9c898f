package com.fr.web.core;

import java.util.HashMap;
import java.util.Map;

/**
 * For one report: which service provides it for each set of parameters, and for which vt.
 */
public class ClusterShareInfo {
    /**
     * Keyed by the parameter map itself, so a params map must not change after it is stored, or
     * its record is not found.
     */
    private Map<Map, ServiceRecord> records = new HashMap<Map, ServiceRecord>();

    /**
     * @return the service recorded for these parameters while vt is the same; otherwise the
     * service named by sn before its '_', recorded now with vt
     */
    public synchronized String getServiceName(String sn, Map params, long vt) {
        ServiceRecord record = records.get(params);
        // A different vt discards the old record and records the service anew.
        if (record != null && record.vt == vt) {
            return record.serviceName;
        }
        int index = sn.indexOf('_');
        // For example, sn "node1_abc" gives "node1". An sn without '_' is used whole.
        String serviceName = index < 0 ? sn : sn.substring(0, index);
        records.put(params, new ServiceRecord(serviceName, vt));
        return serviceName;
    }

    private static class ServiceRecord {
        private String serviceName;
        private long vt;

        ServiceRecord(String serviceName, long vt) {
            this.serviceName = serviceName;
            this.vt = vt;
        }
    }
}
