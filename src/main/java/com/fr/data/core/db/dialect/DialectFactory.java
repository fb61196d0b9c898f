/*
 * Builds a Dialect holding the query that checks a pooled connection. It works either from the
 * driver class name without connecting, or from the database product name reported by a live
 * connection.
 */
package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DialectFactory {
    private static final String SELECT_ONE = "SELECT 1";
    /**
     * Keys are exact driver class names; org.h2.Driver, for example, is not among them.
     */
    private static final Map<String, String> QUERY_BY_DRIVER = new HashMap<String, String>();
    /**
     * Keys are exact product names as metadata reports them, so "H2" matches but "h2" does not.
     */
    private static final Map<String, String> QUERY_BY_PRODUCT = new HashMap<String, String>();

    static {
        QUERY_BY_DRIVER.put("com.mysql.jdbc.Driver", SELECT_ONE);
        QUERY_BY_DRIVER.put("com.mysql.cj.jdbc.Driver", SELECT_ONE);
        QUERY_BY_DRIVER.put("org.mariadb.jdbc.Driver", SELECT_ONE);
        QUERY_BY_DRIVER.put("org.postgresql.Driver", SELECT_ONE);
        QUERY_BY_DRIVER.put("oracle.jdbc.driver.OracleDriver", "SELECT 1 FROM DUAL");
        QUERY_BY_DRIVER.put("oracle.jdbc.OracleDriver", "SELECT 1 FROM DUAL");
        QUERY_BY_PRODUCT.put("MySQL", SELECT_ONE);
        QUERY_BY_PRODUCT.put("MariaDB", SELECT_ONE);
        QUERY_BY_PRODUCT.put("PostgreSQL", SELECT_ONE);
        QUERY_BY_PRODUCT.put("Oracle", "SELECT 1 FROM DUAL");
        QUERY_BY_PRODUCT.put("H2", SELECT_ONE);
    }

    private DialectFactory() {
    }

    /**
     * The dialect of a known driver class, without connecting; null for other drivers.
     */
    public static Dialect try2GenerateDialectByDriver(String driverClass) {
        String query = QUERY_BY_DRIVER.get(driverClass);
        // For a driver not in the map, such as org.h2.Driver, this gives null, and only
        // generateDialect, which needs a connection, can name a query.
        return query == null ? null : new Dialect(query);
    }

    /**
     * The dialect of the connected database, by its product name; one without a validation
     * query for other databases.
     */
    public static Dialect generateDialect(Connection conn) throws SQLException {
        // For example, an H2 connection gives "SELECT 1", while a product not in the map gives a
        // Dialect whose query is "".
        String query = QUERY_BY_PRODUCT.get(conn.getMetaData().getDatabaseProductName());
        return new Dialect(query == null ? "" : query);
    }
}
