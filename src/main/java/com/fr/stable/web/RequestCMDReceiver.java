package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action chosen by the cmd parameter.
 */
public interface RequestCMDReceiver {

    /**
     * The value of the cmd parameter that selects this receiver.
     */
    String getCMD();

    void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
