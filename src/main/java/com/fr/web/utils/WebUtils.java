package com.fr.web.utils;

import com.fr.base.ConfigManager;
import com.fr.script.CalculatorMap;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebUtils {

    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }

    /**
     * @return the writer of an HTML answer in the server charset
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        // The content type has to be set before getWriter, or its charset does not apply to the
        // writer.
        res.setContentType("text/html;charset=" + ConfigManager.getProviderInstance().getServerCharset());
        return res.getWriter();
    }

    /**
     * @return each request parameter with its first value
     */
    public static CalculatorMap parameters4SessionIDInfor(HttpServletRequest req) {
        CalculatorMap map = CalculatorMap.createEmptyMap();
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // getParameter gives only the first of repeated values. The later ones are dropped.
            map.put(name, req.getParameter(name));
        }
        return map;
    }

    /**
     * @return a copy that the caller may change, null for null
     */
    public static Map dealWithExecuteParamMap(Map map) {
        // A shallow copy: the caller may add or remove keys without touching the given map, but
        // the values are shared.
        return map == null ? null : new HashMap(map);
    }
}
