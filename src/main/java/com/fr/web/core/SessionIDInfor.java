/*
 * Holds the per-session state of one report view: its ID, client address, template path, execution
 * parameters, attachment IDs, cached data models, generic attributes, performance objects and
 * status. Subclasses supply the table data source, the file attribute marks and the last-resort
 * variable lookup. Parameter reads go through mapLock and prefer resolvedParameterMap4Exe over the
 * raw parameterMap4Execute. createSessionCalculator and SessionIDInforNameSpace expose those
 * parameters to formula evaluation. Attachments added here have their IDs recorded, so
 * clearAttachmentsAndChartMap can later remove them along with chart data kept under the session
 * ID.
 */
package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableDataNameSpace;
import com.fr.base.chart.ChartWebSource;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.data.TableDataSource;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.LogDuration;
import com.fr.general.data.DataModel;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.performance.PerformanceManager;
import com.fr.performance.info.IReportPerformanceInfo;
import com.fr.performance.info.IRuntimeInfo;
import com.fr.performance.status.ReportStatus;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.SessionInfo;
import com.fr.stable.web.SessionProvider;
import com.fr.web.AttachmentHelper;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 代表一个sessionID信息，作为一个组合的单元.
 */
public abstract class SessionIDInfor implements SessionProvider, Serializable, LogDuration{
    /**
     * 计算器中SessionIDInfor对应的key
     */
    public static final CalculatorKey KEY = CalculatorKey.createKey(SessionIDInfor.class.getName());
    /**
     * 创建时间
     */
    protected final long startTime = System.currentTimeMillis();
    /**
     * 最后更新的时间
     */
    protected long lastTime;
    /**
     * 会话ID
     */
    protected String sessionID;
    /**
     * IP
     */
    protected String remoteAddress;
    
    /**
     * Client browser string, reported as "browser" by durationParameters.
     */
    protected String browser;
    /**
     * 模板路径
     */
    protected String bookPath;
    /**
     * 属性值
     */
    protected Map<String, Object> attributeMap = new HashMap<String, Object>(2);

    /**
     * 执行时的map
     */
    protected CalculatorMap<String, Object> parameterMap4Execute;

    /**
     * 附件列表
     */
    protected List<String> attachmentList = new ArrayList<String>();

    /**
     * 用于浏览器预览的web标题
     */
    protected String webTitle = null;

    /**
     * 解析后的执行参数
     */
    protected Map<String, Object> resolvedParameterMap4Exe = null;
    
    /**
     * Kept in a ConcurrentHashMap, so concurrent puts and gets need no extra lock; like any
     * ConcurrentHashMap, it rejects null keys and null values.
     */
    private Map<String, DataModel> cachedDataModels = new ConcurrentHashMap<String, DataModel>();

    /**
     * 同步parameterMap4Execute对象的锁
     */
    private final Object mapLock = new Object();

    /**
     * report的性能监控信息
     */
    private IReportPerformanceInfo performanceInfo = PerformanceManager.getInfoFactory().createReportInfo();

    /**
     * runtimeInfo性能监控信息
     */
    private IRuntimeInfo runtimeInfo = PerformanceManager.getInfoFactory().createRuntimeInfo();

    /**
     * 报表执行过程中的状态
     */
    private ReportStatus status = ReportStatus.INIT;



    
    public SessionIDInfor() {
    }

    /**
     * 缓存数据模型
     *
     * @param dataModelCacheKey 数据缓存key
     * @param dataModel 数据模型
     */
    public void putDataModelToCache(String dataModelCacheKey, DataModel dataModel) {
        // A null key or null dataModel throws NullPointerException, because the backing map is a
        // ConcurrentHashMap; an existing key is replaced.
        cachedDataModels.put(dataModelCacheKey, dataModel);
    }

    /**
     * Returns null when nothing has been cached under this name.
     */
    public DataModel getCachedDataModel(String dataModelName) {
        return cachedDataModels.get(dataModelName);
    }

	/**
	 * Only drops the references held by this session.
	 */
	public void clearDataModelCaches() {
		cachedDataModels.clear();
	}

    /**
     * 更新时间戳.
     */
    public void updateTime() {
        // Must be called on each use; isTimeout measures idle time from this stamp.
        lastTime = System.currentTimeMillis();
    }
    
    /**
     * Fixed when the object is constructed, and returned as STARTTIME by the namespace.
     */
    public long getStartTime(){
    	return startTime;
    }

    /**
     * 是否超时
     */
    public boolean isTimeout() {
        // Compares idle milliseconds with the configured dead time, which must be greater to count
        // as a timeout: with lastTime 10000, now 40001 and a dead time of 30000, the gap is 30001,
        // so the result is true, while a gap of exactly 30000 gives false. Before the first
        // updateTime call, lastTime is 0.
        return System.currentTimeMillis() - lastTime > ConfigManager.getProviderInstance().getSessionDeadTime();
    }

    /**
     * 获取ID
     * @return SessionID
     */
    public String getSessionID() {
        return sessionID;
    }
    
    /**
     * 设置sessionID
     * @param sessionID
     */
    public void setSessionID(String sessionID){
    	this.sessionID = sessionID;
    }

    /**
     * 获取远程地址. 是发出请求的客户端IP
     * @return remoteAddress 也就是IP地址
     */
    public String getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * Gets the web title
     * @return the web title shown in the browser preview
     */
    public String getWebTitle() {
        return webTitle;
    }
    
    /**
     * The parameter namespace is pushed before TableDataNameSpace, and the session's data source
     * is stored under TableDataSource.KEY so formulas can reach it.
     */
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(getParameterMap4Execute()));
        calculator.pushNameSpace(TableDataNameSpace.getInstance());
        calculator.setAttribute(TableDataSource.KEY, getTableDataSource());
        
        return calculator;
    }
    
    /**
     * 获取连接数据源
     * @return
     */
    public abstract TableDataSource getTableDataSource();

    /**
     * 更新数据源
     */
    public void updateTableDataSource() {}

    /**
     * 获得执行时的参数map
     * @return 一个参数map
     */
    public Map<String, Object> getParameterMap4Execute() {
    	synchronized (mapLock){
            // Calling the locked method below while already holding mapLock is allowed, because
            // Java monitors are reentrant.
            Map consistentMap = getParameterMap4Execute4Consisent();
            if (consistentMap == null){
                // Both the resolved map and the result of dealWithExecuteParamMap can be null, and
                // then null is passed on to the caller.
                return null;
            }

            // Each call builds a new CalculatorMap and copies every entry of the consistent map
            // into it.
            Map resolvedMap = CalculatorMap.createEmptyMap();
            for (Object obj : consistentMap.entrySet()){
                Map.Entry entry = (Map.Entry)obj;
                resolvedMap.put(entry.getKey(), entry.getValue());
            }
        	return resolvedMap;
    	}
    }


    /**
     * Last lookup step used by SessionIDInforNameSpace, and it gets the original key.
     */
    protected abstract Object resolveVariable(Object o, CalculatorProvider calProvider);

    /**
     * 获取参数MAP
     * @return
     */
    public Map<String, Object> getParameterMap4Execute4Consisent() {
        synchronized (mapLock){
            // Once resolvedParameterMap4Exe is set it takes priority; until then the raw map is
            // processed on every call.
            if(resolvedParameterMap4Exe == null){
                return WebUtils.dealWithExecuteParamMap(parameterMap4Execute);
            }
            return resolvedParameterMap4Exe;
        }

    }


    /**
     * 获得参数值
     * 如果没有找到，返回空
     * @param key参数名
     * @return 参数
     */
    public Object getParameterValue(String key) {
        // Reads the raw parameterMap4Execute directly, without mapLock and without looking at
        // resolvedParameterMap4Exe.
        if (parameterMap4Execute == null) {
            return null;
        }

        return parameterMap4Execute.get(key);
    }

    /**
     * 保存其他属性
     * @param key, 属性名
     * @param value, 属性值
     */
    public void setAttribute(String key, Object value) {
        // Stored in a plain HashMap, and an existing key is overwritten.
        this.attributeMap.put(key, value);
    }

    /**
     * 获取Attribute
     * @param key, 对应的key
     * @return 取到的值Map
     */
    public Object getAttribute(String key) {
        return this.attributeMap.get(key);
    }

    /**
     * 获取report的性能监控信息
     * @return report的性能监控信息
     */
    public IReportPerformanceInfo getPerformanceInfo() {
		return performanceInfo;
	}

    /**
     * 设置report的性能监控信息
     * @param info report的性能监控信息
     */
	public void setPerformanceInfo(IReportPerformanceInfo info) {
		this.performanceInfo = info;
	}

    /**
     * 获取runtimeInfo性能监控信息
     * @return runtimeInfo性能监控信息
     */
    public IRuntimeInfo getRuntimeInfo() {
		return runtimeInfo;
	}

    /**
     * 获取报表在执行过程中的状态
     * @return 当前报表状态
     */
	public ReportStatus getStatus() {
		return status;
	}

    /**
     * 设置报表执行过程中的状态
     * @param status 报表状态
     */
	public void setStatus(ReportStatus status) {
		this.status = status;
	}

    /**
     * 获取模板路径
     * @return String
     */
	public String getBookPath() {
		return bookPath;
	}

	/**
	 * 移除属性值.
	 * @param key 属性名
	 * @return value
	 */
	public Object removeAttribute(String key){
		return attributeMap.remove(key);
	}

    /**
     * 往内存添加图片, 并在Session中记录其附件ID
     * @param image
     * @return 附件ID
     */
    public String addImage(Image image) {
        // The attachment is first stored through AttachmentHelper, and its ID is recorded so that
        // clearAttachmentsAndChartMap can release it later.
        Attachment attachment = AttachmentHelper.addAttachment(image);
        attachmentList.add(attachment.getID());
        return attachment.getID();
    }

    /**
     * 把图片ID记录到Session中
     */
    @Deprecated
    public void addImageID(String id) {
        // Records the ID only; it stores no content.
        this.attachmentList.add(id);
    }

    /**
     * 把附件ID记录到Session中
     */
    public void addAttachmentID(String id) {
        this.attachmentList.add(id);
    }

    /**
     * 往内存添加附件, 并在Session中记录其附件ID
     * @param name name
     * @param content content
     * @return Attachment
     */
    public Attachment addAttachment(String name, String postfix, byte[] content, int width, int height) {
        // Stored through AttachmentCacheManager, and the ID is recorded for later release in the
        // same way as addImage.
        Attachment attachment = AttachmentCacheManager.addAttachment(name, postfix, content, width, height);
        attachmentList.add(attachment.getID());
        return attachment;
    }

    /**
     * 释放该session里面曾经设置的图片, 水印等附件内容, 以及chartmap
     */
    public void clearAttachmentsAndChartMap(){
        // Removes each recorded ID from AttachmentSource and then empties the list, so a second
        // call finds nothing to remove.
        int size = attachmentList.size();
        for (int i=0;i<size;i++) {
            AttachmentSource.removeAttachment(attachmentList.get(i));
        }
        attachmentList.clear();
        // Chart data is cleared by session ID, not by attachment ID.
        ChartWebSource.clear(getSessionID());
    }

    public void clearPageSet() {
    	
    }
    
	/**
     * 清除打印预览的页面集合, 默认不做处理
     */
	public void clearPrintPreviewPageSet() {
		
	}
	
	/**
	 * 应用请求中的参数, 默认不做处理
	 * @param request
	 */
	public void applySessionIDInforParameters(HttpServletRequest request) {
	}
    
    /**
     * Gives formulas a namespace for the session with this ID; the session is looked up once, when
     * the namespace is created.
     */
    public static NameSpace asNameSpace(String sessionID) {
		return new SessionIDInforNameSpace(sessionID);
	}

	public abstract IOFileAttrMark getIOFileAttrMark(String fileName);

	/**
	 * Resolves formula variables against one session's built-in info and parameters.
	 */
	private static final class SessionIDInforNameSpace extends AbstractNameSpace {
		
		SessionIDInfor info;
		
		SessionIDInforNameSpace(String sessionID) {
			// Null when SessionDealWith has no session for this ID, and then getVariable always
			// returns null.
			info = SessionDealWith.getSessionIDInfor(sessionID);
		}

		public Object getVariable(Object key, CalculatorProvider calProvider) {
			if (info == null || key == null) {
				return null;
			}
			
			// SessionInfo constants are answered from session fields and never reach the parameter
			// lookup.
			if (key instanceof SessionInfo) {
				return getSessionInfo((SessionInfo) key);
			} else {
				String variableName = key.toString();
				// The name "sessionID" always returns the session ID, even when a parameter of the
				// same name exists.
				if (ComparatorUtils.equals("sessionID", variableName)) {
					return info.getSessionID();
				}
				
				Object value = info.getParameterValue(variableName);
				if (value != null) {
					return value;
				}
				
				// Example: "$area" is looked up as "$area" first and then as "AREA"; a name
				// without "$" is simply looked up a second time unchanged.
				if (variableName.startsWith("$")) {
					// 去掉前缀$并转为大写后再查找
					variableName = variableName.substring(1).toUpperCase();
				}
				value = info.getParameterValue(variableName);
				if (value != null) {
					return value;
				}
				
				// Falls back to the subclass's resolver with the original key, not the stripped
				// name.
				return info.resolveVariable(key, calProvider);
			}
		}

		private Object getSessionInfo(SessionInfo key) {
			switch(key) {
				case SESSIONID:
					return info.getSessionID();
				case REPORTPATH:
					return info.getBookPath();
				case REMOTEADDRESS:
					return info.getRemoteAddress();
				case STARTTIME:
					return info.getStartTime();
				case WEBTITLE:
					return info.getWebTitle();
				// Any other SessionInfo constant gets the session ID.
				default:
					return info.getSessionID();
			}
		}
	}

	/**
	 * 清除报表执行时的性能监控信息, 默认不做处理
	 */
	public void clearPerformanceInfo() {
	}

    /**
     * 执行session关闭前的动作
     */
    public void handleUnregister(){
		
	}

	/**
	 * Resets the shared IRuntimeInfo object in place instead of replacing it.
	 */
	public void resetRuntimeInfo() {
		this.runtimeInfo.reset();
	}
	
    /**
     * 获取参数map
     */
    public Map getParameterMap() {
        // Goes through getParameterMap4Execute, so it takes mapLock and returns a newly built map.
        return getParameterMap4Execute();
    }
    
    /**
     * 获取log的关键参数
     */
    public Map<String, Object> durationParameters() {
	    String ip = null, userName = null, role = null;
	    ip = this.getRemoteAddress();
	    
	    if (ComparatorUtils.equals(ip, "0:0:0:0:0:0:0:1") || ComparatorUtils.equals(ip, "127.0.0.1")) {
	        ip = "localhost";
	    }
	    
	    //不一定是用户, fr_username不存在时候当做匿名用户.
	    if (this.getParameterValue("fr_username") == null) {
	        // With no "fr_username" parameter, the entry is logged as an unlogged-in user with an
	        // unknown role.
	        userName = PrivilegeConstants.USER_UNLOGIN; //标识为未登录用户
	        role = PrivilegeConstants.ROLE_UNKNOWN;     //标识为未知类型
	    } else {
	        // The parameter value is cast to String, so a value of any other type throws
	        // ClassCastException.
	        userName = (String) this.getParameterValue("fr_username");
	        
	        role = getUserRoleString();
	    }
	    
	    // Keys are "ip", "username", "userrole" and "browser", and any of their values may be
	    // null.
	    Map<String, Object> map = new HashMap<String, Object>();
	    
	    map.put("ip", ip);
	    map.put("username", userName);
	    map.put("userrole", role);
	    map.put("browser", this.browser);
	    
	    return map;
    }

    /*
     * 获取用户角色信息
     */
    private String getUserRoleString() {
        // Builds one string from the "fr_authority" and "fr_userposition" parameters, or returns
        // ROLE_UNDEFINED when neither parameter exists.
        FArray departmentsAndJob = null;
		
        Object authority = getParameterValue("fr_authority");
        Object position = getParameterValue("fr_userposition");
        if(authority == null && position == null ){
        	return PrivilegeConstants.ROLE_UNDEFINED ;
        }
        
        departmentsAndJob = new FArray();
        // An FArray authority is passed to add as an FArray, and any other non-null value is added
        // as a single element.
        if (authority instanceof FArray) {
            departmentsAndJob.add((FArray) authority);
        } else if (authority != null) {
            departmentsAndJob.add(authority);
        }
        
        if (position instanceof FArray) {
            FArray array = (FArray) position;
            for (int i = 0; i < array.length(); i++) {
                // Each position element is cast to JSONObject, so an element of any other type
                // throws ClassCastException.
                JSONObject json = (JSONObject) array.elementAt(i);
                
                try {
                    // For example, departments "Sales" and jobTitle "Manager" add "Sales-Manager".
                    departmentsAndJob.add(json.getString("departments") + "-" + json.getString("jobTitle"));
                } catch (JSONException e) {
                    // A position missing either field is logged at info level and skipped, and the
                    // remaining positions are still processed.
                    FRLogger.getLogger().info(e.getMessage());
                }
            }
        } else if (position != null) {
            departmentsAndJob.add(position);
        }
        
        // Even when a parameter exists, nothing may have been added, for instance with an empty
        // array or only failed positions; in that case the result is ROLE_UNDEFINED, not an empty
        // string.
        return departmentsAndJob.length() > 0 ? departmentsAndJob.toString() : PrivilegeConstants.ROLE_UNDEFINED ;
    }

}
