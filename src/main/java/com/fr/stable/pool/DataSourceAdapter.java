/*
 * Abstracts a connection pool behind one interface, so a plugin can supply its own implementation.
 * Callers first set the driver, URL, credentials, sizing, validation and eviction settings. They
 * then take connections from the DataSource returned by get and can read the live active and idle
 * counts. close shuts the pool down and may throw SQLException.
 */
package com.fr.stable.pool;

import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * A connection pool: its settings, its live counts and the DataSource that hands out its
 * connections.
 */
public interface DataSourceAdapter {

    void setDriverClassName(String driverClassName);

    void setUrl(String url);

    void setUsername(String account);

    void setPassword(String password);

    void setInitialSize(int initialSize);

    void setMaxActive(int maxActive);

    void setMaxIdle(int maxIdle);

    void setMinIdle(int minIdle);

    void setMaxWait(long maxWait);

    void setTestOnBorrow(boolean validateable);

    void setTestOnReturn(boolean validateable);

    void setTestWhileIdle(boolean validateable);

    void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis);

    void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis);

    void setNumTestsPerEvictionRun(int numTestsPerEvictionRun);

    void setValidationQuery(String validationQuery);

    void close() throws SQLException;

    DataSource get();

    String getDriverClassName();

    int getMaxActive();

    int getMaxIdle();

    int getNumActive();

    int getNumIdle();
}
