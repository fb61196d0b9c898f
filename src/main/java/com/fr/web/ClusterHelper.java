/*
 * Decides whether a web request belongs on another cluster node and, if it does, proxies the
 * request there and relays the answer. checkClusterDispatch picks a target service name from
 * cluster_redirect, the sessionID prefix, the serverID prefix or, for attachment ops, the id
 * prefix. When that name is a configured service other than this node, doRedirect replays the
 * request parameters and most headers through an HttpClient and retries on some failing status
 * codes. It then copies headers, cookies, a cookie-borne redirect and the body back to the
 * browser. The __redirect_from parameter added to every proxied request makes the receiving node
 * serve it locally instead of forwarding it again.
 */
package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.file.DefaultClusterServerProcessor;
import com.fr.general.ComparatorUtils;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.ClusterDispatchProcessor;
import com.fr.stable.fun.ClusterServerProcessor;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 判断集群分布
 *
 */

public class ClusterHelper {

    /**
     * Request parameter that CheckClusterDispatch reads when the caller passes no serverID.
     */
    private static final String SERVER_ID = "serverID";
    /**
     * Cookie name that dispatchCookie never relays from the target's response; it is compared
     * after upper-casing.
     */
    private static final String JSESSIONID = "JSESSIONID";
    /**
     * Cookie name that checkRedirect searches for and that dispatchCookie skips, ignoring case.
     */
    private static final String REDIRECT = "redirect";

    /**
     * 根据参数map进行集群分流判断
     *
     * @param req
     * @param res
     * @param parameters
     * @return
     * @throws java.io.IOException
     */
    public static boolean checkClusterDispatch(HttpServletRequest req, HttpServletResponse res, Map<String, String> parameters) throws IOException {
        // Uses the op, sessionID and serverID entries; an absent key gives null, which
        // findServiceName treats as not supplied.
        return checkClusterDispatch(req, res, parameters.get("op"), parameters.get("sessionID"), parameters.get("serverID"));
    }


    /**
     * 集群分流判断，serverID取自请求参数
     * @param req
     * @param res
     * @param op
     * @param sessionID
     * @return
     */
    public static boolean CheckClusterDispatch(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws IOException{
        return checkClusterDispatch(req,res,op,sessionID,WebUtils.getHTTPRequestParameter(req, SERVER_ID));
    }

    /**
     * 主要的集群分流判断
     * @param req
     * @param resp
     * @param op
     * @param sessionID
     * @param serverID
     * @return
     * @throws java.io.IOException
     */
    public static boolean checkClusterDispatch(HttpServletRequest req, HttpServletResponse resp, String op, String sessionID, String serverID) throws IOException {
        // 初始化集群信息
        ClusterManager.getInstance().initClusterServiceConfig(req);
        //判断有没有配置集群响应的插件，如果有，那么由插件的实现类来返回是否应该退出集群判断.
        ClusterDispatchProcessor dispatchProcessor = (ClusterDispatchProcessor) ExtraClassManager.getInstance().getSingle("ClusterDispatchProcessor");
        // A plugin that returns true ends the check with false, so the request is handled locally.
        if (null != dispatchProcessor && dispatchProcessor.doSthBeforeClusterOperation(req, resp, op, sessionID, serverID)) {
            return false;
        }
        // 追加了一个进去代表不用重定向了.防止循环
        if (WebUtils.getHTTPRequestParameter(req, "__redirect_from") != null) {
            // A request that already came through doRedirect carries this parameter and is always
            // served here; otherwise two nodes could forward one request back and forth.
            return false;
        }
        String cluster_redirect = WebUtils.getHTTPRequestParameter(req, "cluster_redirect");
        String serviceName = findServiceName(req, op, sessionID, serverID, cluster_redirect);

        // Null when this node is not among the configured services; any resolved target is then
        // proxied.
        ClusterService curService = ClusterManager.getInstance().getSelfService();

        if (serviceName != null) {
            if (curService != null && ComparatorUtils.equals(curService.getServiceName(), serviceName)) {
                return false;
            }
            ClusterService targetService = ClusterConfigManager.getInstance().getService(serviceName);
            // An unknown service name falls through to false; a known one is proxied, and true
            // tells the caller the response has already been written.
            if (targetService != null) {
                doRedirect(req, resp, targetService, curService);
                return true;

            }
        }
        return false;
    }

    /**
     * 根据条件判断,需要跳转到哪台机器比如说可能需要跳转到模板的编辑机.
     *
     * @param req           请求
     * @param op            当前请求的op
     * @param sessionID     SESSIONID
     * @param serverID      编辑模式的host ID
     * @param clusterRedirect 指定的重定向服务名
     * @return 需要转到的serviceName
     */
    private static String findServiceName(HttpServletRequest req, String op, String sessionID, String serverID, String clusterRedirect) {
        // The first non-null input wins, even if its prefix turns out empty: with cluster_redirect
        // "x" the sessionID is ignored.
        String serviceName = null;
        if (clusterRedirect != null) {
            serviceName = clusterRedirect;
        } else if (sessionID != null) {
            // Only the text before the first underscore is used: "node2_abc_1" gives "node2", and
            // "" or "_abc" gives an empty name rather than null.
            String[] sessionIDs = sessionID.split("_");
            if (sessionIDs.length > 0) {
                serviceName = sessionIDs[0];
            }
        } else if (serverID != null) {
            String[] serverIDs = serverID.split("_");
            if (serverIDs.length > 0) {
                serviceName = serverIDs[0];
            }
        } else if (isAttach(op)) {
            String id = WebUtils.getHTTPRequestParameter(req, "id");
            if (id != null) {
                String[] ids = id.split("_");
                if (ids.length > 0) {
                    serviceName = ids[0];
                }
            }
        }
        return serviceName;
    }

    /**
     * 标记某台服务器内存溢出
     *
     * @param req 请求
     */
    public static void markHostMemoryOverflow(HttpServletRequest req) throws IOException {
        // 初始化集群信息
        ClusterManager.getInstance().initClusterServiceConfig(req);
        // Only the main service records the overflow; an unknown self records nothing.
        ClusterService selfService = ClusterManager.getInstance().getSelfService();
        if (selfService == null || !selfService.isMain()){
            //只有主服务才标记内存溢出
            return;
        }
        // DefaultClusterServerProcessor is named as the class to fall back on when no plugin
        // supplies one.
        ClusterServerProcessor processor = (ClusterServerProcessor) ExtraClassManager.getInstance().getSingle("ClusterServerProcessor", DefaultClusterServerProcessor.class);
        if (processor != null) {
            processor.markHostMemoryOverflow();
        }
    }

    /**
     * 是否是附件
     *
     * @param op 操作
     * @return 是：返回true，否则返回false
     */
    private static boolean isAttach(String op) {
        // Prefix match, so both "fr_attach_upload" and "attach" count; a null op never does.
        return op != null && (op.startsWith("fr_attach") || op.startsWith("attach"));
    }


    /**
     * 重定向的时候将request和response "潜规则"重写
     *
     * @param req   请求
     * @param res   返回
     * @param info  服务
     * @param curr  当前服务
     * @throws java.io.IOException IO异常
     */
    public static void doRedirect(HttpServletRequest req, HttpServletResponse res, ClusterService info, ClusterService curr) throws IOException {
        // Same as the five-argument form, with no extra parameters.
        doRedirect(req, res, info, curr, new HashMap());
    }

    /**
     * 功用: 反向代理
     *
     * @param req
     * @param resp
     * @param info
     */
    public static void doRedirect(HttpServletRequest req, HttpServletResponse resp, ClusterService info, ClusterService curr, Map extraMap) throws IOException {
        // gzip is put first, so a request parameter named gzip replaces it; later puts follow the
        // same last-wins order.
        HashMap map = new HashMap();
        map.put("gzip", "false");
        Enumeration enumeration = req.getParameterNames();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            map.put(key, WebUtils.getHTTPRequestParameter(req, key));
        }
        /** 用于标识出是重定向来的. **/
        String fromServiceName = curr == null ? "unknown" : curr.getServiceName();
        map.put("__redirect_from", fromServiceName);
        // Extra entries replace request parameters and __redirect_from of the same name; only "_"
        // is put after them.
        map.putAll(extraMap);
        //加上随机数参数，防止重定向转向过程中产生缓存，拿到的是之前缓存的空白页面
        map.put("_", UUID.randomUUID().toString());
        JSONObject jsonObject = initHeaderJson(req);
        HttpClient client = initClient(ClusterConfigManager.getInstance().isEncode(), jsonObject, info, map, req);
        // checkRedirect below receives this first status, even when the retry returns a different
        // client.
        int retCode = client.getResponseCode();
        if (retCode != 200) {
            client = retryConnectByPost(req, info, map, jsonObject, client, retCode);
        }
        Map<String, List<String>> maps = client.getAllHeader();

        Set<Map.Entry<String, List<String>>> entries = maps.entrySet();
        for (Map.Entry<String, List<String>> entry : entries) {
            setHeader(entry.getKey(), entry.getValue(), resp);
        }
        String redirectURL = checkRedirect(maps, retCode);
        dispatchCookie(resp, maps);
        // The body copy below still runs after sendRedirect.
        if (StringUtils.isNotEmpty(redirectURL)) {
            resp.sendRedirect(redirectURL);
        }

        try {
            InputStream stream = client.getResponseStream();
            // When there is no stream, the finally block still releases the client.
            if (stream == null) {
                return;
            }

            resp.setCharacterEncoding(ConfigManager.getProviderInstance().getServerCharset());
            Utils.copyBinaryTo(stream, resp.getOutputStream());
        } finally {
            client.release();
        }
    }

    private static String checkRedirect(Map<String, List<String>> headers, int returnCode) {
        String newRedirect = "";
        if (returnCode == 302) {
            List<String> headerString = headers.get("Set-Cookie");
            if (headerString != null) {
                for (String str : headerString) {
                    if (str.indexOf(REDIRECT) != -1) {
                        String[] values = str.split(";");
                        if (ArrayUtils.getLength(values) <= 1) {
                            continue;
                        }
                        newRedirect = values[0].substring(str.indexOf("=") + 2, values[0].length() - 1);
                    }
                }

            }
        }
        return newRedirect;
    }

    /**
     * Each Set-Cookie value is split at every '='; the key is the text before the first one and
     * the value the text up to the next one ("a=1" gives a and 1). The first cookie seen for a key
     * is always added. A repeat of that key is added only if its value is non-empty and not a pair
     * of quotes, so a later blank value does not replace an earlier real one.
     */
    private static void dispatchCookie(HttpServletResponse resp, Map<String, List<String>> headers) {
        List<String> headerString = headers.get("Set-Cookie");

        if (headerString != null) {
            Pattern p = Pattern.compile("=");
            Map<String, String> kvMap = new HashMap<String, String>();
            for (String str : headerString) {
                String[] values = p.split(str);
                if (ArrayUtils.getLength(values) <= 1) {
                    continue;
                }
                String key = values[0];
                if (JSESSIONID.equals(key.toUpperCase()) || REDIRECT.equalsIgnoreCase(key)) {
                    continue;
                }
                String value = values[1];
                if (kvMap.containsKey(key)) {
                    if (StringUtils.isNotEmpty(value) && !"\"\"".equals(value)) {
                        kvMap.put(key, value);
                        resp.addCookie(new Cookie(key, value));
                    }
                    continue;
                }
                kvMap.put(key, value);
                resp.addCookie(new Cookie(key, value));
            }
        }
    }

    /**
     * Each step tests the status of the latest attempt. A 505 is retried with encoded GET
     * parameters. A 400 or -1 (from either attempt) is retried with a plain client, and a 304 with
     * a plain client once more. A final non-200 result is logged but still returned and relayed.
     */
    private static HttpClient retryConnectByPost(HttpServletRequest req,
                                                 ClusterService info, HashMap<String, String> map, JSONObject jsonObject,
                                                 HttpClient client, int retCode) {
        if (retCode == 505) {
            client.release();
            // encodePara rewrites the map in place, so any later attempt sends the already encoded
            // values.
            client = initClient(true, jsonObject, info, map, req);
            retCode = client.getResponseCode();
        }
        if (retCode == 400 || retCode == -1) {
            client.release();
            client = new HttpClient(getDefaultUrl(info), map);
            retCode = client.getResponseCode();
        }
        if (retCode == 304) {
            client.release();
            client = new HttpClient(getDefaultUrl(info), map);
            retCode = client.getResponseCode();
        }
        if (retCode != 200) {
            FRContext.getLogger().error("Cluster Redirect Method failed: " + retCode);
        }
        return client;
    }

    /**
     * When a request body was stashed under the __inputstream__ attribute and encoding is off,
     * those raw bytes are sent as content with ISO-8859-1. Otherwise the parameters (URL-encoded
     * when isEncoded) go as a GET with GBK. In both cases the collected request headers are
     * attached as a JSON string.
     */
    private static HttpClient initClient(boolean isEncoded, JSONObject jsonObject, ClusterService info, HashMap<String, String> map, HttpServletRequest req) {
        HttpClient client = new HttpClient(getDefaultUrl(info), map, isEncoded);
        byte[] bytes = (byte[]) req.getAttribute("__inputstream__");
        if (bytes != null && !isEncoded) {
            //不走服务器转义时
            client.setCharSet("ISO-8859-1");
            client.setContent(bytes);
        } else {
            if (isEncoded) {
                encodePara(map);
            }
            client.asGet();
            client.setCharSet("GBK");
        }
        client.setHeader(jsonObject.toString());
        return client;
    }

    //对参数值做URL编码
    private static void encodePara(HashMap<String, String> map) {
        // Every Java platform must support UTF-8, so the catch below is not expected to run.
        String encodedCode = "UTF-8";
        try {
            Set<Map.Entry<String, String>> entrySet = map.entrySet();

            for (Map.Entry<String, String> entry : entrySet) {
                if (entry.getValue() != null) {
                    // Replacing the value of an existing key leaves the HashMap's structure
                    // unchanged, so the iteration continues.
                    map.put(entry.getKey(), URLEncoder.encode(entry.getValue(), encodedCode));
                }
            }
        } catch (UnsupportedEncodingException ex) {
            FRContext.getLogger().error(ex.getMessage());
        }
    }

    private static void setHeader(String key, List<String> value, HttpServletResponse resp) {
        if (key == null || value == null) {
            return;
        }
        // The body is copied to the response again, so the target's framing headers are dropped
        // and left for the container to set. Cookies are relayed by dispatchCookie, which keeps
        // the target's session and redirect cookies from the browser.
        if (key.equalsIgnoreCase("transfer-encoding") || key.equalsIgnoreCase("content-length")
                || key.equalsIgnoreCase("set-cookie")) {
            return;
        }

        int len = value.size();

        // setHeader replaces the previous value, so for a header with several values only the last
        // one reaches the browser.
        for (int i = 0; i < len; i++) {
            resp.setHeader(key, value.get(i));
        }
    }

    private static String getDefaultUrl(ClusterService service) {
        return "http://" + service.getIp() + ":" + service.getPort() + "/" + service.getWebAppName() + "/" + ConfigManager.getProviderInstance().getServletMapping();
    }

    private static boolean isExcludedHeader(String name) {
        // host and content-length describe the incoming request and are left for the outgoing
        // client to set.
        return name.equalsIgnoreCase("host") || name.equalsIgnoreCase("refer") || name.equalsIgnoreCase("content-length");
    }

    /**
     * Each header name appears once, with the value getHeader returns for it; a header that
     * JSONObject rejects is logged and left out.
     */
    private static JSONObject initHeaderJson(HttpServletRequest req) {
        JSONObject jsonObject = new JSONObject();
        Enumeration enumeration = req.getHeaderNames();

        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            if (isExcludedHeader(key)) {
                continue;
            }
            try {
                jsonObject.put(key, req.getHeader(key));
            } catch (JSONException ex) {
                FRContext.getLogger().error(ex.getMessage());
            }
        }
        return jsonObject;
    }
}
