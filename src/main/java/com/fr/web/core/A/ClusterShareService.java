/*
 * Answers cluster-share lookups under op "cluster_share" through one shared instance. It reads the
 * template path, SN and VT from the request and checks them. It strips those control keys and a
 * few framework keys from the form parameters. It then asks the template's ClusterShareInfo which
 * service should handle that SN. The reply is plain text: either "SN:" followed by the service
 * name, or a line starting with "Error:" that describes the bad input.
 */
package com.fr.web.core.A;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ClusterShareInfo;
import com.fr.web.core.ReportShare4ClusterManager;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 集群共享服务: 根据模板路径和SN查询提供服务的服务名, 并返回 SN:服务名.
 */
public class ClusterShareService extends NoSessionIDService {
    /**
     * Cluster Limit - Param
     */
    public static final String BOOK_PATH_PARAM = "CS_BOOKPATH";

    /**
     * Cluster Limit - Param
     */
    public static final String SN_PARAM = "CS_SN";

    /**
     * Cluster Limit - Param
     */
    public static final String VT_PARAM = "CS_VT";

    /**
     * Starting value for vt; it is replaced as soon as the VT parameter parses, and handleRequest
     * returns when parsing fails.
     */
    private static final long DEFAULT_VT = 1;
    /**
     * Lowest VT accepted: 0 passes the check, and any negative value is rejected.
     */
    private static final long MIN_VT = 0;

    public static final String ACTION_OP = "cluster_share";

    /**
     * Eager singleton; together with the private constructor, every caller gets this one instance.
     */
    private static ClusterShareService instance = new ClusterShareService();

    private ClusterShareService() {
    }

    public static ClusterShareService getInstance() {
        return instance;
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String scope) throws Exception {
        handleRequest(req, res);
    }

    public String actionOP() {
        return ACTION_OP;
    }

    /*
     * 检测传递过来的参数是否合法
     */
    private boolean isParamInvalid(String bookPath, String sn, long vt) {
        // True when the path or SN is blank or vt is negative; for example bookPath "a.cpt", sn
        // "x" and vt -1 gives true.
        return StringUtils.isBlank(bookPath) || StringUtils.isBlank(sn) || vt < MIN_VT;
    }

    /*
     * 处理请求
     */
    private void handleRequest(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String bookPath = WebUtils.getHTTPRequestParameter(req, BOOK_PATH_PARAM);
        String sn = WebUtils.getHTTPRequestParameter(req, SN_PARAM);
        long vt = DEFAULT_VT;

        PrintWriter writer = WebUtils.createPrintWriter(res);
        try {
            // A VT value that is not a valid long makes parseLong throw NumberFormatException, so
            // the exception message is written as the error reply and nothing more runs.
            vt = Long.parseLong(WebUtils.getHTTPRequestParameter(req, VT_PARAM));
        } catch (NumberFormatException e) {
            FRContext.getLogger().error(e.getMessage(), e);

            writer.write("Error:" + e.getMessage());
            return;
        }
        if (isParamInvalid(bookPath, sn, vt)) {
            writer.write("Error:Request Info Error. BookPath :" + bookPath + ", SN :" + sn + ", VT :" + vt);
            return;
        }

        // 获取表单参数
        Map map = WebUtils.dealWithExecuteParamMap(WebUtils.parameters4SessionIDInfor(req));
        // Removes the control parameters so that only the real form parameters reach
        // getServiceName.
        map.remove("gzip");
        map.remove(BOOK_PATH_PARAM);
        map.remove(SN_PARAM);
        map.remove(VT_PARAM);

        // The flush and close happen only on this success path.
        writer.write("SN:" + queryService(bookPath, sn, map, vt));
        writer.flush();
        writer.close();
    }

    private static String queryService(String bookPath, String sn, Map map, long vt) {
        ClusterShareInfo info = ReportShare4ClusterManager.getInstance().getClusterShareInfo(bookPath);
        // Takes "fr_from" out of the same map that was passed in, so the caller's map changes too.
        map.remove("fr_from");
        return info.getServiceName(sn, map, vt);
    }

}
