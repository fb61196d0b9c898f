/*
 * Holds one cluster node's identity and its two role flags. readXML fills them from XML attributes
 * and writeXML writes them back. There are getters but no setters, so after construction the
 * values change only through readXML. The two methods round-trip, because a flag written only when
 * true reads back as false when it is absent.
 */
package com.fr.file;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * One node of the cluster: &lt;ClusterService serviceName ip port webAppName main self/&gt;.
 */
public class ClusterService implements XMLReadable, XMLWriter {
    private String serviceName;
    private String ip;
    private String port;
    private String webAppName;
    private boolean main;
    private boolean self;

    public ClusterService() {
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getWebAppName() {
        return webAppName;
    }

    public boolean isMain() {
        return main;
    }

    public boolean isSelf() {
        return self;
    }

    public void readXML(XMLableReader reader) {
        // Only a call positioned on the element's attributes changes the fields; any other call
        // leaves them as they were.
        if (reader.isAttr()) {
            // A missing string attribute becomes null rather than empty.
            serviceName = reader.getAttrAsString("serviceName", null);
            ip = reader.getAttrAsString("ip", null);
            port = reader.getAttrAsString("port", null);
            webAppName = reader.getAttrAsString("webAppName", null);
            main = reader.getAttrAsBoolean("main", false);
            self = reader.getAttrAsBoolean("self", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ClusterService")
                .attr("serviceName", serviceName)
                .attr("ip", ip)
                .attr("port", port)
                .attr("webAppName", webAppName);
        // False flags are left out; readXML defaults them to false, so leaving them out reads back
        // the same.
        if (main) {
            writer.attr("main", true);
        }
        if (self) {
            writer.attr("self", true);
        }
        // Closes the element opened by startTAG above.
        writer.end();
    }
}
