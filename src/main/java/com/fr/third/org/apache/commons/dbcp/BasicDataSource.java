package com.fr.third.org.apache.commons.dbcp;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * commons-dbcp 1.4 pool with the JDBC 4.1 method it lacks.
 */
public class BasicDataSource extends org.apache.commons.dbcp.BasicDataSource {

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // This exception is the JDBC way of saying java.util.logging is not used.
        throw new SQLFeatureNotSupportedException();
    }
}
