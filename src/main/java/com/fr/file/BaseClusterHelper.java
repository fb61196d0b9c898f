package com.fr.file;

import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class BaseClusterHelper {

    /**
     * @return this host's address, 127.0.0.1 when it cannot be found
     */
    public static String getLocalIP() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // Falls back to loopback so callers always get an address string, never null.
            return "127.0.0.1";
        }
    }

    /**
     * @return the main service's ip, empty when there is none
     */
    public static String getMainServiceIP() {
        ClusterService main = ClusterConfigManager.getInstance().resolveMainServices();
        // Empty rather than null, so callers can concatenate it directly.
        return main == null ? StringUtils.EMPTY : main.getIp();
    }
}
