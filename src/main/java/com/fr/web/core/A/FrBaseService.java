/*
 * Singleton service under op "fr_base" that forwards each request, together with its receivers
 * array, to WebActionsDispatcher.dealForActionCMD.
 */
package com.fr.web.core.A;

import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// 报表基础的Service, 不涉及SessionID.
public class FrBaseService extends NoOPService {
    private static FrBaseService instance = new FrBaseService();

    /**
     * Commands handled by this service; the only receiver is a ReClusterTestAction.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
            new ReClusterTestAction()
    };

    private FrBaseService() {
    }

    public static FrBaseService getInstance() {
        return instance;
    }

    public String actionOP() {
        return "fr_base";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String scope) throws Exception {
        // The dispatcher picks which receiver handles the request, based on the request and the
        // receivers given here.
        WebActionsDispatcher.dealForActionCMD(req, res, scope, receivers);
    }
}
