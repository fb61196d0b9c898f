package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service of the report servlet, chosen by the op parameter.
 */
public interface Service {

    String actionOP();

    /**
     * ReportServlet passes the sessionID request parameter as scope.
     */
    void process(HttpServletRequest req, HttpServletResponse res, String scope) throws Exception;
}
