/*
 * Entry servlet for report requests. init points the current environment at the web application's
 * WEB-INF folder and registers two objects by name in StableFactory. It then starts the plugin
 * loader. Each GET or POST reads op and sessionID and gives the cluster check the first chance to
 * take the request. Otherwise it runs the first service whose actionOP equals op; an unmatched op
 * writes nothing.
 */
package com.fr.web;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.PluginLoader;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.A.AttachmentIDCreatorImpl;
import com.fr.web.core.A.ClusterShareService;
import com.fr.web.core.A.FrBaseService;
import com.fr.web.core.A.LayoutTemplateService;
import com.fr.web.utils.WebUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The report server: forwards a request meant for another node of the cluster, else hands it to
 * the service named by op.
 */
public class ReportServlet extends HttpServlet {

    private Service[] services = new Service[]{
            FrBaseService.getInstance(),
            ClusterShareService.getInstance(),
            new LayoutTemplateService()
    };

    public void init() throws ServletException {
        FRContext.setCurrentEnv(new Env(getServletContext().getRealPath("/WEB-INF")));
        // Registered before PluginLoader.init, so both objects are already reachable under their
        // names while plugins load.
        StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
        StableFactory.registerMarkedObject("AttachmentIDCreator", new AttachmentIDCreatorImpl());
        PluginLoader.init();
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        dealWithRequest(req, res);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        dealWithRequest(req, res);
    }

    private void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        try {
            if (ClusterHelper.CheckClusterDispatch(req, res, op, sessionID)) {
                return;
            }
            // The first match wins, so a later service with the same op never runs.
            for (int i = 0; i < services.length; i++) {
                if (ComparatorUtils.equals(op, services[i].actionOP())) {
                    services[i].process(req, res, sessionID);
                    return;
                }
            }
        } catch (OutOfMemoryError e) {
            // The host is reported through ClusterHelper first, then the error is rethrown
            // unchanged to the container.
            ClusterHelper.markHostMemoryOverflow(req);
            throw e;
        } catch (Exception e) {
            // Checked exceptions from the cluster check or a service are wrapped so they fit the
            // ServletException signature of doGet and doPost.
            throw new ServletException(e);
        }
    }
}
