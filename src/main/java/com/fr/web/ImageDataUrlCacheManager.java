/*
 * Holds a process-wide, three-level cache of chart image data URLs, keyed by session ID, then
 * sheet index, then cell Point. Levels must be created top-down: putSessionID2Map registers a
 * session, putSheetIndex2Map adds a sheet's cell map, and only then does putImageUrl2Map store a
 * URL. Each put does nothing when its parent level is missing, and each lookup returns null at the
 * first missing level.
 */
package com.fr.web;

import java.awt.Point;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 持久化缓存单元格中 图表图片 层次map结构 作用：为了在点击图片 或者 子表变化 父表单元格合并 等情景，更加直观处理图表图片情况
 *
 */
public class ImageDataUrlCacheManager {
    /**
     * Static and shared by every caller; ConcurrentHashMap rejects null keys and values, so a null
     * session ID or map passed to putSessionID2Map throws NullPointerException.
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>>> imageUrlMap =
            new ConcurrentHashMap<String, ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>>>();
    private static final ImageDataUrlCacheManager INSTANCE = new ImageDataUrlCacheManager();

    private ImageDataUrlCacheManager() {
    }

    /**
     * 获得ImageDataUrlCacheManager实例
     * 
     * @return ImageDataUrlCacheManager实例
     */
    public static ImageDataUrlCacheManager getInstance() {
        return INSTANCE;
    }

    /*
     * 通过sessionID索引得到该报表的HashMap<Integer,HashMap<Point,String>
     * 通过sheetIndex索引得到该报表中,该Sheet的 HashMap<Point,String>
     * 通过Point 该单元格的位置,索引得到 该单元格的 String(图片数据url)
     * 三层结构,得到唯一的图片数据url
     */
    public String getImageDataUrl(String sessionID, int sheetIndex, Point pos) {
        ConcurrentHashMap<Point, String> sheetIndexMap = getSheetIndexMap(sessionID, sheetIndex);
        if (sheetIndexMap != null) {
            return sheetIndexMap.get(pos);
        }
        return null;
    }

    /*
     * 通过sessionID 和 sheetIndex 索引得到 得到该报表的HashMap<Point,String>(其内容为指定sheetIndex的图片数据url集合)
     */
    public ConcurrentHashMap<Point, String> getSheetIndexMap(String sessionID, int sheetIndex) {
        ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>> sessionIDMap = getSessionIDMap(sessionID);
        if (sessionIDMap != null) {
            return sessionIDMap.get(sheetIndex);
        }
        return null;
    }

    /*
     * 通过sessionID 索引得到 得到该报表的HashMap<Integer,HashMap<Point,String>>（其内容分别 指定sheetIndex的--指定sheet中指定单元格--图片数据url）
     */
    public ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>> getSessionIDMap(String sessionID) {
        // ConcurrentHashMap.get throws on a null key, so a null session ID is answered with null
        // here.
        return sessionID != null ? imageUrlMap.get(sessionID) : null;
    }

    /*
     * 将指定sessionID 和 sheetIndex 的 指定单元格--图片数据url 放入map中 可用于区域刷新时候
     */
    public void putImageUrl2Map(String sessionID, int sheetIndex, Point pos, String url) {
        ConcurrentHashMap<Point, String> sheetIndexMap = getSheetIndexMap(sessionID, sheetIndex);
        if (sheetIndexMap != null) {
            // Point compares by x and y, so a new Point(3,5) finds a URL stored under another
            // Point(3,5); a null pos or url throws.
            sheetIndexMap.put(pos, url);
        }
    }

    /*
     * 将指定sessionID 的 指定 sheetIndex的 map集合 放入到map中
     */
    public void putSheetIndex2Map(ConcurrentHashMap<Point, String> sheetIndexMap, String sessionID, int sheetIndex) {
        ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>> sessionIDMap = getSessionIDMap(sessionID);
        if (sessionIDMap != null) {
            // Replaces any cell map already stored for that sheet index.
            sessionIDMap.put(sheetIndex, sheetIndexMap);
        }
    }

    /*
     * 将sessionID 和 该sessionId 对应的处于打开状态的所有sheetIndex的 集合
     */
    public void putSessionID2Map(ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>> sessionIDMap,
            String sessionID) {
        // Replaces the session's previous sheet map, dropping every sheet stored before.
        imageUrlMap.put(sessionID, sessionIDMap);
    }

    /*
     * 清除该sessionID 和 sheetIndex 下 的 图片数据url
     */
    public void clearImageUrlMapByReportIndex(String sessionID, int sheetIndex) {
        ConcurrentHashMap<Point, String> sheetIndexMap = getSheetIndexMap(sessionID, sheetIndex);
        if (sheetIndexMap != null) {
            // The emptied sheet map stays registered, so putImageUrl2Map can refill it without
            // calling putSheetIndex2Map again.
            sheetIndexMap.clear();
        }
    }

    /*
     * 清除该sessionID 下 的 所有 sheetIndex 的 图片数据url
     */
    public void clearImageUrlMapBySessionID(String sessionID) {
        ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>> sessionIDMap = getSessionIDMap(sessionID);
        if (sessionIDMap != null) {
            // The inner map is emptied before removal, so any caller still holding it sees no
            // entries.
            sessionIDMap.clear();
            imageUrlMap.remove(sessionID);
        }
    }

}
