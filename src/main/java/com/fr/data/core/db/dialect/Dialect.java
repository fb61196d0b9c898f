package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * What the pools need to know of a database: the query that checks a pooled connection.
 */
public class Dialect {
    /**
     * The empty string stands for a database that is not known.
     */
    private String validationQuery;

    public Dialect(String validationQuery) {
        this.validationQuery = validationQuery;
    }

    /**
     * @param conn a connection to the database, or null when only the driver is known
     * @return the validation query; "" when the database is not known
     */
    public String defaultValidationQuery(Connection conn) throws SQLException {
        // conn is not used; the query is fixed when the dialect is made.
        return validationQuery;
    }
}
