/*
 * Builds an HTML status page for the "test_c_all" command. When the cluster is off, the page only
 * says so. When it is on, the page prints this server's details and the main share service
 * details, using helpers inherited from AbstractClusterAction. Then, for each other service, it
 * prints the address and the result of asking that server to run the "test_c_success" command.
 * That command is the one ClusterTestSuccessAction answers, so each peer in turn reports on its
 * own peers.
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
 * 集群全部测试.
 * 从当前服务器测试其他集群服务器是否正常.
 */
public class ClusterTestAllAction extends AbstractClusterAction {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = res.getWriter();
        writer.print("<html>");
        // The whole test runs only when the cluster is on; otherwise a single line is printed
        // inside the html tags.
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            writer.print("Cluster is start<br/>");
            printSelfServiceInfo(writer);
            printMainShareServiceInfo(writer);

            // 其他服务的信息
            writer.print("Other Server List:<br/>");
            // Lists every configured service except this server's own entry, as reported by
            // ClusterManager.
            List list = ClusterConfigManager
                    .getInstance()
                    .getOtherServices(ClusterManager.getInstance().getSelfService());
            for (int i = 0; i < list.size(); i++) {
                ClusterService service = (ClusterService) list.get(i);
                // Numbering starts at 1, so the first peer prints as "NO1: ".
                writer.print("NO" + (i + 1) + ": ");
                writer.print("ServiceName:" + service.getServiceName() + " = " + service.getIp() + ":"
                        + service.getPort() + "/"
                        + service.getWebAppName() + "<br/>");

                writer.print("------------------------------------------<br/>");
                //可能由于其它服务器关闭, 或者网络问题, 导致IOException. 需要catch
                writer.print("Test it(op = cluster_test) - RE:<br/>");
                try {
                    // Prints whatever text the peer returns for the "test_c_success" command.
                    writer.print(testOtherClusterService(service, "test_c_success") + "<br/>");
                } catch (IOException e) {
                    // Writes the failure message in place of the result, and the loop goes on to
                    // the next peer, so one unreachable server does not stop the page.
                    writer.print(e.getMessage() + "<br/>");
                }
                writer.print("------------------------------------------<br/>");
                writer.print("<br/><br/><br/><br/>");
            }
        } else {
            writer.print("Cluster is close!<br/>");
        }
        writer.print("</html>");
    }

    public String getCMD() {
        return "test_c_all";
    }
}
