/*
 * Makes attachment IDs from a random UUID string, and passes the string through
 * ClusterManager.clusterHelp only when the cluster is switched on in configuration.
 */
package com.fr.web.core.A;

import com.fr.file.ClusterConfigManager;
import com.fr.stable.AttachmentIDCreator;
import com.fr.stable.core.UUID;
import com.fr.web.cluster.ClusterManager;

public class AttachmentIDCreatorImpl implements AttachmentIDCreator {

    /**
     * 创建ID
     */
    public String createID() {
        String id = UUID.randomUUID().toString();

        if (ClusterConfigManager.getInstance().isUseCluster()) {
            id = ClusterManager.clusterHelp(id);
        }
        return id;
    }
}
