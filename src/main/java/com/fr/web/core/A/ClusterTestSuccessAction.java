/*
 * Builds an HTML status page for the "test_c_success" command. It reports whether the cluster and
 * cluster sharing are on, then this server's details and the main share service details. After
 * that it lists every other configured service with the result of sending it "re_cluster_test".
 * Results are coloured green when the call returns and red with the exception message when it
 * throws IOException. When the cluster is off, only a closing notice is printed.
 */
package com.fr.web.core.A;

import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.persist.AbstractClusterAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * 集群测试.
 * 从当前服务器测试其他集群服务器是否正常.
 */
public class ClusterTestSuccessAction extends AbstractClusterAction {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = res.getWriter();
        writer.print("<html>");

        if (ClusterConfigManager.getInstance().isUseCluster()) {
            writer.print("Cluster is start!<br/>");
            writer.print("Cluster Share is ");
            // The word "not " is inserted only when sharing is off, giving "Cluster Share is not
            // start!".
            if (!ClusterConfigManager.getInstance().isUseShare()) {
                writer.print("not ");
            }
            writer.print("start!<br/>");
            printSelfServiceInfo(writer);
            printMainShareServiceInfo(writer);
            writer.print("Other Server List:<br/>");
            // Peers are every configured service except this server's own entry.
            List list = ClusterConfigManager
                    .getInstance()
                    .getOtherServices(ClusterManager.getInstance().getSelfService());
            for (int i = 0; i < list.size(); i++) {
                ClusterService service = (ClusterService) list.get(i);
                writer.print("NO" + (i + 1) + ": ");
                writer.print("ServiceName:" + service.getServiceName() + " = " + service.getIp() + ":"
                        + service.getPort() + "/"
                        + service.getWebAppName() + " - ");

                try {
                    // Each peer's reply goes on the same line as its address, after the " - "
                    // separator.
                    writer.print("<font color='green'>" + testOtherClusterService(service, "re_cluster_test")
                            + "</font><br/>");
                } catch (IOException e) {
                    // An IOException from one peer is shown in red and the loop continues with the
                    // rest.
                    writer.print("<font color='red'>" + e.getMessage() + "</font><br/>");
                }
                writer.print("<br/><br/>");
            }
        } else {
            writer.print("Cluster is close!<br/>");
        }
        writer.print("</html>");
    }

    public String getCMD() {
        return "test_c_success";
    }
}
