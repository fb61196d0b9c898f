/*
 * Tests SessionIDInfor through a subclass that fills the session's fields, registers itself with
 * SessionDealWith, and supplies a table data source that returns one empty model for every name.
 * The tests look the session up by ID as a NameSpace, derive user parameters from entries prefixed
 * with fr_, and check the attachment, data-model cache and calculator behaviour.
 */
package com.fr.web.core;

import com.fr.cache.AttachmentSource;
import com.fr.data.TableDataSource;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.ListDataModel;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.SessionInfo;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.*;

public class SessionIDInforTest {

    /**
     * This one empty model is returned for every table name, so identity checks with assertSame
     * show that lookups went through the data source.
     */
    private static final DataModel MODEL = new ListDataModel(new ArrayList<Object[]>());

    private static class TestSession extends SessionIDInfor {
        /**
         * params holds name/value pairs, so an odd count would fail on params[i + 1].
         */
        TestSession(String ip, Object... params) {
            remoteAddress = ip;
            bookPath = "a.cpt";
            webTitle = "T";
            parameterMap4Execute = CalculatorMap.createEmptyMap();
            for (int i = 0; i < params.length; i += 2) {
                parameterMap4Execute.put((String) params[i], params[i + 1]);
            }
            // Registration makes the session findable by its ID, which asNameSpace depends on.
            SessionDealWith.registerSessionIDInfor(this);
        }

        public TableDataSource getTableDataSource() {
            return new TableDataSource() {
                public DataModel getTableData(String name) {
                    return MODEL;
                }
            };
        }

        /**
         * A name that is neither a session value nor a parameter falls through to here, giving
         * "other:x".
         */
        protected Object resolveVariable(Object o, CalculatorProvider c) {
            return "other:" + o;
        }

        public IOFileAttrMark getIOFileAttrMark(String f) {
            return null;
        }
    }

    @Test
    public void nameSpace() {
        TestSession s = new TestSession("10.0.0.1", "p", 1, "ABC", 2);
        String id = s.getSessionID();
        NameSpace ns = SessionIDInfor.asNameSpace(id);
        assertEquals(id, ns.getVariable("sessionID", null));
        assertEquals(1, ns.getVariable("p", null));
        // The lower-case name with a $ prefix finds the parameter that was stored as ABC.
        assertEquals(2, ns.getVariable("$abc", null));
        assertEquals("other:x", ns.getVariable("x", null));
        // The values are in SessionInfo declaration order, each matched through ordinal: session
        // ID, book path, address, start time, title.
        Object[] infos = {id, "a.cpt", "10.0.0.1", s.getStartTime(), "T"};
        for (SessionInfo info : SessionInfo.values()) {
            assertEquals(infos[info.ordinal()], ns.getVariable(info, null));
        }
        // An ID that was never registered gives a namespace that resolves p to null.
        assertNull(SessionIDInfor.asNameSpace("none").getVariable("p", null));
    }

    @Test
    public void durationParameters() {
        FArray jobs = new FArray();
        jobs.add(new JSONObject().put("departments", "D").put("jobTitle", "J"));
        Map user = new TestSession("1.2.3.4", "fr_username", "bob", "fr_authority", "boss",
                "fr_userposition", jobs).durationParameters();
        assertEquals("bob", user.get("username"));
        // userrole lists the authority first, then each position written as department-job title.
        assertEquals("[boss, D-J]", user.get("userrole"));

        Map anonymous = new TestSession("127.0.0.1").durationParameters();
        assertEquals("localhost", anonymous.get("ip"));
        assertEquals(PrivilegeConstants.USER_UNLOGIN, anonymous.get("username"));
        assertEquals(PrivilegeConstants.ROLE_UNKNOWN, anonymous.get("userrole"));
    }

    @Test
    public void attachmentsCachesAndCalculator() {
        TestSession s = new TestSession("10.0.0.1", "p", 1);
        String id = s.addImage(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB));
        assertNotNull(AttachmentSource.getAttachment(id));
        // Clearing the session removes its images from the shared AttachmentSource, not only from
        // the session.
        s.clearAttachmentsAndChartMap();
        assertNull(AttachmentSource.getAttachment(id));

        s.putDataModelToCache("k", MODEL);
        assertSame(MODEL, s.getCachedDataModel("k"));
        s.clearDataModelCaches();
        assertNull(s.getCachedDataModel("k"));

        // The session calculator resolves session parameters such as p, and resolves a table name
        // such as ds1 through the data source to MODEL.
        Calculator c = s.createSessionCalculator(null, null);
        assertEquals(1, c.resolveVariable("p"));
        assertSame(MODEL, c.resolveVariable("ds1"));
    }
}
