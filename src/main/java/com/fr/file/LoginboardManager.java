package com.fr.file;

import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

public class LoginboardManager extends XMLFileManager {
	
	/**
	 * Null until getInstance first runs and again after each environment change.
	 */
	private static LoginboardManager loginboardManager = null;
	
	static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {

            public void envChanged() {
                LoginboardManager.envChanged();
            }
        });
    }
	
	public synchronized static LoginboardManager getInstance(){
		if (loginboardManager == null) {
			loginboardManager = new LoginboardManager();
			loginboardManager.readXMLFile();
		}
		return loginboardManager;
	}
	
	/**
	 * Synchronized with getInstance, so a clear cannot interleave with a build in progress.
	 */
	private synchronized static void envChanged() {
        loginboardManager = null;
    }
	
	/**
     * 构造函数 
     */
    private LoginboardManager() {
    }
	
	/**
	 * loginboard的Map保存对象
	 */
	private Map loginboardMap;
	
	/**
	 * Builds a new map on every call from the shared instance's values, not this object's fields.
	 * It may trigger a reread if the environment changed.
	 */
	public Map getLoginboardMap(){
		loginboardMap = new HashMap();
		loginboardMap.put("topLogoPath", getInstance().getTopLogoPath());
		loginboardMap.put("bottomLogoPath", getInstance().getBottomLogoPath());
		loginboardMap.put("copyRight", getInstance().getCopyRight());
		return loginboardMap;
	}
	
	/**
     * 获取文件名
     * @return 获取文件名
     * 
     */
    public String fileName() {
        return "loginboard.xml";
    }
    
    /**
     * Kept as text containing the ${remoteServletURL} placeholder; nothing in this class
     * substitutes it.
     */
    private static final String DEFAULT_TOP_LOGO_PATH = "${remoteServletURL}?op=resource&resource=/com/fr/base/images/oem/toplogo.png";
    private static final String DEFAULT_BOTTOM_LOGO_PATH = "${remoteServletURL}?op=resource&resource=/com/fr/base/images/oem/bottomlogo.png";
    private static final String DEFAULT_COPY_RIGHT = "2012  FineReport";
    
    public String getDefaultTopLogoPath(){
    	return DEFAULT_TOP_LOGO_PATH;
    }
    
    public String getDefaultBottomLogoPath(){
    	return DEFAULT_BOTTOM_LOGO_PATH;
    }
    
    public String getDefaultCopyRight(){
    	return DEFAULT_COPY_RIGHT;
    }
    
    /**
     * Null until read from the file or reset, and the getters return null then.
     */
    private String topLogoPath;
    private String bottomLogoPath;
    private String copyRight;
    
    public String getTopLogoPath() {
        return topLogoPath;
    }
    
    public void setTopLogoPath(String topLogoPath) {
        this.topLogoPath = topLogoPath;
    }
    
    public String getBottomLogoPath() {
        return bottomLogoPath;
    }
    
    public void setBottomLogoPath(String bottomLogoPath) {
        this.bottomLogoPath = bottomLogoPath;
    }
    
    public String getCopyRight() {
        return copyRight;
    }
    
    public void setCopyRight(String copyRight) {
        this.copyRight = copyRight;
    }
    
    /**
     * Changes memory only; saving goes through writeXML separately.
     */
    public void resetLoginboard(){
    	topLogoPath = DEFAULT_TOP_LOGO_PATH;
    	bottomLogoPath = DEFAULT_BOTTOM_LOGO_PATH;
    	copyRight = DEFAULT_COPY_RIGHT;
    }
    
    public void readXML(XMLableReader reader) {
        // Only the Attributes child is read; each missing attribute takes its default.
        if (reader.isChildNode()){
            if ("Attributes".equals(reader.getTagName())) {
                setTopLogoPath(reader.getAttrAsString("topLogoPath", DEFAULT_TOP_LOGO_PATH));
                setBottomLogoPath(reader.getAttrAsString("bottomLogoPath", DEFAULT_BOTTOM_LOGO_PATH));
                setCopyRight(reader.getAttrAsString("copyRight", DEFAULT_COPY_RIGHT));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("LoginboardManager"); 
        
        writer.startTAG("Attributes");
        // Null values are left out, so reading the file back gives the default for them.
        if(getTopLogoPath()!= null){
        	writer.attr("topLogoPath", getTopLogoPath());
        }
        if(getBottomLogoPath()!=null){
        	writer.attr("bottomLogoPath", getBottomLogoPath());
        }
        if(getCopyRight()!=null){
        	writer.attr("copyRight", getCopyRight());
        }
        writer.end();
        writer.end();
    }
}
