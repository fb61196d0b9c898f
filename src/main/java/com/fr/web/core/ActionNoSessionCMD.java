/*
 * Base for actions that ignore the session: the three-argument receiver call drops the session ID
 * and forwards to the two-argument method that each subclass implements.
 */
package com.fr.web.core;

import com.fr.stable.web.RequestCMDReceiver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An action that does not use the session.
 */
public abstract class ActionNoSessionCMD implements RequestCMDReceiver {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        actionCMD(req, res);
    }

    public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
