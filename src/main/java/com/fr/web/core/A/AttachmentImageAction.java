/*
 * Answers the "ah_image" command by handing the request and response straight to
 * AttachmentHelper.output, which writes the attachment image without needing a session.
 */
package com.fr.web.core.A;

import com.fr.web.AttachmentHelper;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出附件图片
 */
public class AttachmentImageAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        AttachmentHelper.output(req, res);
    }

    public String getCMD() {
        return "ah_image";
    }
}
