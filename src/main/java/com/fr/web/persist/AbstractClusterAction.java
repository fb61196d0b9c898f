/*
 * Helpers for the cluster test actions. One prints a service as one HTML line: self from
 * ClusterManager, or main from the cluster settings. The other calls another node with op=fr_base
 * and a given cmd and returns the text it answers. Subclasses are session-free actions that the
 * dispatcher picks by cmd.
 */
package com.fr.web.persist;

import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.general.http.HttpClient;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.core.ActionNoSessionCMD;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared printing and peer testing of the cluster test actions.
 */
public abstract class AbstractClusterAction extends ActionNoSessionCMD {

    protected void printSelfServiceInfo(PrintWriter writer) {
        printServiceInfo(writer, "Self", ClusterManager.getInstance().getSelfService());
    }

    protected void printMainShareServiceInfo(PrintWriter writer) {
        printServiceInfo(writer, "Main", ClusterConfigManager.getInstance().resolveMainServices());
    }

    /**
     * Prints a line of the form "Self Service: ServiceName:name = ip:port/webapp<br/>". A null
     * service prints "unknown" instead, as happens before the self service is resolved.
     */
    private static void printServiceInfo(PrintWriter writer, String role, ClusterService service) {
        if (service == null) {
            writer.print(role + " Service: unknown<br/>");
            return;
        }
        writer.print(role + " Service: ServiceName:" + service.getServiceName() + " = " + service.getIp() + ":"
                + service.getPort() + "/" + service.getWebAppName() + "<br/>");
    }

    /**
     * Sends op=fr_base&cmd=cmd to the service.
     *
     * @return the text it answers
     * @throws IOException when it does not answer 200
     */
    protected String testOtherClusterService(ClusterService service, String cmd) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("op", "fr_base");
        params.put("cmd", cmd);
        // The target URL is the service's default URL; op and cmd travel as request parameters.
        HttpClient client = new HttpClient(ClusterConfigManager.getDefaultUrl(service), params);
        try {
            int code = client.getResponseCode();
            // Any code other than 200 becomes an IOException naming the service, so callers see
            // one failure path.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Service " + service.getServiceName() + " answered: " + code);
            }
            return client.getResponseText();
        } finally {
            // release runs in finally, so the client is released both after the text is read and
            // when the code check throws.
            client.release();
        }
    }
}
