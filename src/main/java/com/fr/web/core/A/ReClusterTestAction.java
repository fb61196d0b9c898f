/*
 * Answers the cmd re_cluster_test by writing this node's own service as one HTML line, or unknown
 * when it is not resolved, so that a peer testing the cluster can see which node answered.
 */
package com.fr.web.core.A;

import com.fr.web.persist.AbstractClusterAction;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The answer to a peer's cluster test: this node's own service.
 */
public class ReClusterTestAction extends AbstractClusterAction {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        printSelfServiceInfo(writer);
        // Flushing pushes the text into the response before the dispatcher returns.
        writer.flush();
    }

    public String getCMD() {
        return "re_cluster_test";
    }
}
