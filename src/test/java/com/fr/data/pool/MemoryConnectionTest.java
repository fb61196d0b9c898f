/*
 * Checks MemoryConnection's static pool registry. Creating connections with identical settings
 * reuses one pool, while any differing pool attribute adds another. The JSON info reports each
 * pool's driver, maximum, and active and idle counts. A reset empties the registry. A second test
 * plugs in a DataSourceProcessor through ExtraClassManager and checks that its data source is the
 * one pooled, with a validation query taken from the driver's dialect.
 */
package com.fr.data.pool;

import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.DataSourceProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.pool.DataSourceAdapter;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import static org.junit.Assert.*;

public class MemoryConnectionTest {
    private static final String H2 = "org.h2.Driver";
    private static final String URL = "jdbc:h2:mem:x";

    @After
    public void tearDown() {
        // Pools live in static state, so a reset after each test keeps one test's pools out of the
        // next test's counts.
        MemoryConnection.resetDataSourcePool();
    }

    @Test
    public void poolsPerSettings() throws Exception {
        // In-memory H2 with no pool attributes; the query proves the connection really works.
        Connection conn = MemoryConnection.create(H2, URL, "sa", "", null);
        PreparedStatement ps = conn.prepareStatement("SELECT CAST(? AS INT) + 1");
        ps.setInt(1, 41);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        assertEquals(42, rs.getInt(1));
        conn.close();
        // Same driver, URL, user, password and attributes, so the same pool is expected; the map
        // size of 1 below confirms it.
        MemoryConnection.create(H2, URL, "sa", "", null).close();
        Map<String, DataSourceAdapter> map = MemoryConnection.getConnectionMap();
        assertEquals(1, map.size());
        // H2 is not known by driver: the query comes from the connected database's dialect
        DBCPDataSource first = (DBCPDataSource) map.values().iterator().next();
        assertEquals("SELECT 1", first.get().getValidationQuery());

        // Only maxActive differs, yet that is enough to create a second pool.
        DBCPConnectionPoolAttr attr = new DBCPConnectionPoolAttr();
        attr.setMaxActive(5);
        Connection open = MemoryConnection.create(H2, URL, "sa", "", attr);
        assertEquals(2, map.size());
        JSONArray info = new JSONArray(MemoryConnection.getJSONConnectionInfo().toString());
        assertEquals(2, info.length());
        // Pool order in the JSON is not assumed; each pool is told apart by its maximum of 5. The
        // still-open connection is active in the second pool. The first pool's closed connection
        // was reused by the second create, which leaves exactly one idle connection.
        for (int i = 0; i < 2; i++) {
            JSONObject pool = info.getJSONObject(i);
            boolean second = pool.getInt("DBCP_MAX_ACTIVE") == 5;
            assertEquals(H2, pool.getString("Data_Connection_Driver_Name"));
            assertEquals(second ? 1 : 0, pool.getInt("Active_Connection_Size"));
            assertEquals(second ? 0 : 1, pool.getInt("Idle_Connection_Size"));
        }
        open.close();
        MemoryConnection.resetDataSourcePool();
        // The map fetched earlier is now empty, so getConnectionMap hands out the live registry
        // map.
        assertTrue(map.isEmpty());
    }

    @Test
    public void pluginProcessorAndDriverDialect() {
        // The object the plugin returns; the test later checks that the pool registered is this
        // very instance.
        final DBCPDataSource made = new DBCPDataSource();
        final DataSourceProcessor[] plugin = {new DataSourceProcessor() {
            public DataSourceAdapter createDataSource() {
                return made;
            }
        }};
        // The current ExtraClassManager is saved for restoring in finally. The replacement answers
        // only the DataSourceProcessor point and delegates the two-argument form to the
        // one-argument form.
        Object old = StableFactory.getMarkedObject("ExtraClassManager", Object.class);
        StableFactory.registerMarkedObject("ExtraClassManager", new ExtraClassManagerProvider() {
            public Object getSingle(String point) {
                return "DataSourceProcessor".equals(point) ? plugin[0] : null;
            }

            public Object getSingle(String point, Class defaultClass) {
                return getSingle(point);
            }
        });
        try {
            // no such driver here: the pool is configured, then taking a connection fails
            MemoryConnection.create("org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:1/x", "u", "p", null);
            fail();
        } catch (SQLException expected) {
        } finally {
            // Clearing plugin[0] makes the replacement answer null from then on, which matters
            // when there was no old manager to restore.
            plugin[0] = null;
            if (old != null) {
                StableFactory.registerMarkedObject("ExtraClassManager", old);
            }
        }
        // The pool was registered before taking a connection failed, and it is the plugin's
        // object.
        assertSame(made, MemoryConnection.getConnectionMap().values().iterator().next());
        // No database was reached, so "SELECT 1" here comes from the driver's dialect.
        assertEquals("SELECT 1", made.get().getValidationQuery());
    }
}
