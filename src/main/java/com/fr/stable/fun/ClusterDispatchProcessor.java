package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Plugin point: runs before the cluster forwarding; true takes the request over.
 */
public interface ClusterDispatchProcessor {

    /**
     * Returning false leaves the request to the normal forwarding and services.
     */
    boolean doSthBeforeClusterOperation(HttpServletRequest req, HttpServletResponse res, String op, String sessionID, String serverID);
}
