/*
 * Keeps one connection pool for each distinct combination of connection settings and hands out
 * connections from it. create builds a key from the driver, URL, user, password and pool
 * attributes. getDataSource looks that key up in a shared concurrent table and creates and
 * configures a new adapter, under a lock on the table, only when none exists. resetDataSourcePool
 * closes and removes every cached pool, and the info methods read the same table.
 */
package com.fr.data.pool;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.pool.DataSourceAdapter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

public class MemoryConnection {
    /**
     * Reads go through the map without locking; creating and resetting pools both synchronize on
     * this map object itself.
     */
    private static final Map<String, DataSourceAdapter> M_POOLTABLE = new ConcurrentHashMap<String, DataSourceAdapter>();

    /**
     * 创建一个 Chinchilla中的 Connection表示的数据库连接对象。
     *
     * @param jdbcDriverClassName JDBC Driver Class的完整名称
     * @param jdbcUrl             JDBC连接的URL
     * @param username            用户名
     * @param password            密码
     * @param dbcpAttr            连接池属性
     * @return 连接对象
     */
    public static Connection create(String jdbcDriverClassName,
                                    String jdbcUrl,
                                    String username,
                                    String password, DBCPConnectionPoolAttr dbcpAttr) throws SQLException {
        return getDataSource(jdbcDriverClassName,
                jdbcUrl,
                username,
                password, dbcpAttr).getConnection();
    }

    /**
     * 关闭所有数据源并清空ConnectionPool
     */
    public static void resetDataSourcePool() {

        //先清空
        synchronized (M_POOLTABLE) {
            // Runs under the same lock that guards creation, so no new pool can be added between
            // closing the pools and clear(). A failure while closing one pool is logged and the
            // remaining pools still get closed.
            Iterator<Map.Entry<String, DataSourceAdapter>> poolTableIterator = M_POOLTABLE.entrySet().iterator();
            while (poolTableIterator.hasNext()) {
                Map.Entry<String, DataSourceAdapter> poolEntry = poolTableIterator.next();
                try {
                    poolEntry.getValue().close();
                } catch (Throwable t) {
                    FRLogger.getLogger().info(t.getMessage());
                }
            }
            M_POOLTABLE.clear();
        }
    }

    private static DataSource getDataSource(String jdbcDriverClassName,
                                            String jdbcUrl,
                                            String username,
                                            String password, DBCPConnectionPoolAttr dbcpAttr) {

        // The parts are joined with only one separator. For example, driver "d", URL "jdbc:x",
        // user "sa", password "p" and no attributes give "djdbc:x&sapnull", because a null
        // attribute object becomes the text "null". A change to any part leads to a separate pool.
        String key = jdbcDriverClassName + jdbcUrl + "&" + username + password + (dbcpAttr == null ? null : dbcpAttr.toValueListString());

        DataSourceAdapter ds = M_POOLTABLE.get(key);

        // The unlocked get serves the common cached case. The second get inside the lock stops two
        // threads from each building a pool for the same key.
        if (ds == null) {
            synchronized (M_POOLTABLE) {
                ds = M_POOLTABLE.get(key);
                if (ds == null) {
                    ds = DataSourceFactory.createDataSourceAdapter();
                    ds.setDriverClassName(jdbcDriverClassName);
                    ds.setUrl(jdbcUrl);
                    ds.setUsername(username);
                    ds.setPassword(password);
                    if (dbcpAttr == null) {
                        dbcpAttr = new DBCPConnectionPoolAttr();
                    }
                    ds.setInitialSize(dbcpAttr.getInitialSize());
                    ds.setMaxActive(dbcpAttr.getMaxActive());
                    ds.setMaxIdle(dbcpAttr.getMaxIdle());
                    ds.setMinIdle(dbcpAttr.getMinIdle());
                    ds.setMaxWait(dbcpAttr.getMaxWait());
                    ds.setTestOnBorrow(dbcpAttr.isTestOnBorrow());
                    ds.setTestOnReturn(dbcpAttr.isTestOnReturn());
                    ds.setTestWhileIdle(dbcpAttr.isTestWhileIdle());
                    ds.setMinEvictableIdleTimeMillis(dbcpAttr.getMinEvictableIdleTimeMillis());
                    ds.setTimeBetweenEvictionRunsMillis(dbcpAttr.getTimeBetweenEvictionRunsMillis());
                    ds.setNumTestsPerEvictionRun(dbcpAttr.getNumTestsPerEvictionRun());

                    // A validation query is set only when a borrow, return or idle test is
                    // enabled. A blank configured query is replaced by the dialect default, and if
                    // that is also blank, no query is set.
                    if (isdbcpNeedValQuery(dbcpAttr)) {
                        String valQuery = dbcpAttr.getValidationQuery();
                        if (StringUtils.isBlank(valQuery)) {
                            valQuery = getDefaultValidationQuery(jdbcDriverClassName, jdbcUrl, username, password);
                        }
                        if (StringUtils.isNotBlank(valQuery)) {
                            ds.setValidationQuery(valQuery);
                        }
                    }

                    // The adapter is stored only after it is fully configured, so an unlocked
                    // reader never sees it half set up.
                    M_POOLTABLE.put(key, ds);

                }
            }

        }

        return ds.get();
    }

    private static boolean isdbcpNeedValQuery(DBCPConnectionPoolAttr dbcpAttr) {
        return dbcpAttr.isTestOnBorrow() || dbcpAttr.isTestOnReturn() || dbcpAttr.isTestWhileIdle();
    }

    /**
     * First tries the dialect guessed from the driver name. If that gives an empty query or
     * throws, it loads the driver and opens one direct connection outside the pool to detect the
     * real dialect, closing that connection in finally. A SQLException or a missing driver class
     * leaves the empty string as the result.
     */
    private static String getDefaultValidationQuery(String jdbcDriverClassName, String jdbcUrl, String username, String password) {

        Connection conn = null;
        String valQuery = "";
        Dialect dialect = DialectFactory.try2GenerateDialectByDriver(jdbcDriverClassName);

        if (dialect != null) {
            try {
                valQuery = dialect.defaultValidationQuery(null);
            } catch (Exception e) {
                valQuery = "";
            }
        }

        // 按驱动无法得到校验语句时，连接数据库后按实际方言获取
        if (StringUtils.isEmpty(valQuery)) {
            try {
                Class.forName(jdbcDriverClassName);
                conn = DriverManager.getConnection(jdbcUrl, username, password);
                dialect = DialectFactory.generateDialect(conn);
                valQuery = dialect.defaultValidationQuery(conn);

            } catch (SQLException e) {
                valQuery = "";
            } catch (ClassNotFoundException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            } finally {
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        FRLogger.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
        return valQuery;
    }

    /**
     * 构造函数
     */
    private MemoryConnection() {
    }

    /**
     * Builds one JSON object per cached pool, holding the driver name, the configured limits and
     * the live active and idle counts. It iterates the map without taking the lock.
     */
    public static JSONArray getJSONConnectionInfo() throws JSONException {
        JSONArray jsa = new JSONArray();

        for (String key : M_POOLTABLE.keySet()) {
            DataSourceAdapter originalDs = M_POOLTABLE.get(key);
            JSONObject jso = JSONObject.create();

            jso.put("Data_Connection_Driver_Name", originalDs.getDriverClassName());

            jso.put("DBCP_MAX_ACTIVE", originalDs.getMaxActive());


            jso.put("DBCP_MAX_IDLE", originalDs.getMaxIdle());

            jso.put("Active_Connection_Size", originalDs.getNumActive());

            jso.put("Idle_Connection_Size", originalDs.getNumIdle());

            jsa.put(jso);
        }

        return jsa;

    }

    public static String[] getConnectionInfo() {
        return new String[0];
    }


    /**
     * Returns the shared table itself, not a copy, so callers see the cached pools directly.
     */
    public static Map<String, DataSourceAdapter> getConnectionMap() {
        return M_POOLTABLE;
    }
}
