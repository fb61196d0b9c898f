/*
 * Answers op "__layout__" by rendering the HTML layout template named by the "cmd" parameter. The
 * parameter value is also passed to the template as "layoutType". The result is written to the
 * response.
 */
package com.fr.web.core.A;

import com.fr.base.TemplateUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 布局模板的请求处理, 按cmd输出对应的布局模板.
 */
public class LayoutTemplateService extends NoSessionIDService {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String scope) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // 布局名不允许跳出布局模板目录
        if (StringUtils.isBlank(cmd) || cmd.contains("..")) {
            // Returns without writing any response body when the name is blank or contains "..".
            return;
        }

        Map map = new HashMap();
        map.put("layoutType", cmd);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        // For example, cmd "grid" renders "/com/fr/web/core/js/layout/grid.html", with layoutType
        // set to "grid".
        TemplateUtils.dealWithTemplate("/com/fr/web/core/js/layout/" + cmd + ".html", writer, map);
        writer.flush();
        writer.close();
    }

    @Override
    public String actionOP() {
        return "__layout__";
    }

}
