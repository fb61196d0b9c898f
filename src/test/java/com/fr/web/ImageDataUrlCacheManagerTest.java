/*
 * Exercises a singleton cache of image data URLs nested three levels deep, by session ID, then
 * sheet index, then point. A put stores nothing until both enclosing maps exist. Clearing by sheet
 * index removes the URLs, and clearing by session ID removes the sheet and session maps.
 */
package com.fr.web;

import org.junit.Test;

import java.awt.Point;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.*;

public class ImageDataUrlCacheManagerTest {

    @Test
    public void threeLevelsAndClearing() {
        ImageDataUrlCacheManager m = ImageDataUrlCacheManager.getInstance();
        Point p = new Point(1, 2);
        m.putImageUrl2Map("s", 0, p, "u");
        // Neither the session map nor the sheet map exists yet, so the earlier put was not kept.
        assertNull(m.getImageDataUrl("s", 0, p));

        m.putSessionID2Map(new ConcurrentHashMap<Integer, ConcurrentHashMap<Point, String>>(), "s");
        m.putSheetIndex2Map(new ConcurrentHashMap<Point, String>(), "s", 0);
        m.putImageUrl2Map("s", 0, p, "u");
        assertEquals("u", m.getImageDataUrl("s", 0, p));

        // After this clear the URL is gone, and the session-level clear below also drops the sheet
        // map and the session map themselves.
        m.clearImageUrlMapByReportIndex("s", 0);
        assertNull(m.getImageDataUrl("s", 0, p));
        m.clearImageUrlMapBySessionID("s");
        assertNull(m.getSheetIndexMap("s", 0));
        assertNull(m.getSessionIDMap("s"));
    }
}
