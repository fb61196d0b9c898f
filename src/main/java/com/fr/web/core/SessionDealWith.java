package com.fr.web.core;

import com.fr.file.ClusterConfigManager;
import com.fr.stable.core.UUID;
import com.fr.web.cluster.ClusterManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the live sessions, keyed by session ID.
 */
public class SessionDealWith {

    private static final Map<String, SessionIDInfor> SESSIONS = new ConcurrentHashMap<String, SessionIDInfor>();

    /**
     * @return the session of that ID, null when there is none
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        // ConcurrentHashMap rejects a null key, hence the check.
        return sessionID == null ? null : SESSIONS.get(sessionID);
    }

    /**
     * Gives the session a new ID (prefixed with this node's name when clustering) and stores it.
     *
     * @return the session ID
     */
    public static String registerSessionIDInfor(SessionIDInfor info) {
        String sessionID = UUID.randomUUID().toString();
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            // When self is unknown, the ID stays the bare UUID.
            sessionID = ClusterManager.clusterHelp(sessionID);
        }
        info.setSessionID(sessionID);
        info.updateTime();
        // The ID and time are set before the session is stored, so no reader finds it without
        // them.
        SESSIONS.put(sessionID, info);
        return sessionID;
    }
}
