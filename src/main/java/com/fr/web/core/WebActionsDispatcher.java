/*
 * Routes a request to one action by its cmd parameter. The caller's receivers are searched first,
 * then the three built-in actions. The first receiver whose getCMD equals the cmd runs with the
 * request, response and session ID. A cmd that nothing matches gets no answer written.
 */
package com.fr.web.core;

import com.fr.general.ComparatorUtils;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.A.AttachmentImageAction;
import com.fr.web.core.A.ClusterTestAllAction;
import com.fr.web.core.A.ClusterTestSuccessAction;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands a request to the action whose cmd equals the cmd parameter.
 */
public class WebActionsDispatcher {

    /**
     * Consulted only when no caller receiver matched, so a caller receiver with the same cmd takes
     * precedence over these.
     */
    private static final RequestCMDReceiver[] ACTIONS = new RequestCMDReceiver[]{
            new AttachmentImageAction(),
            new ClusterTestAllAction(),
            new ClusterTestSuccessAction()
    };

    /**
     * The given receivers are tried first, then the dispatcher's own actions.
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID, RequestCMDReceiver[] receivers) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        if (!dealWith(req, res, sessionID, cmd, receivers)) {
            dealWith(req, res, sessionID, cmd, ACTIONS);
        }
    }

    private static boolean dealWith(HttpServletRequest req, HttpServletResponse res, String sessionID, String cmd, RequestCMDReceiver[] receivers) throws Exception {
        for (int i = 0; i < receivers.length; i++) {
            // Only the first match runs; a later receiver with the same cmd is never reached.
            if (ComparatorUtils.equals(cmd, receivers[i].getCMD())) {
                receivers[i].actionCMD(req, res, sessionID);
                return true;
            }
        }
        return false;
    }
}
