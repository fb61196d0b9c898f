/*
 * Wraps a commons-dbcp BasicDataSource in the pool adapter interface. Each instance owns one
 * BasicDataSource, and every setter and getter here forwards to it through get(). Connection
 * settings, pool limits, eviction timing and validation options are all written into that pool,
 * and close() shuts it down. MemoryConnection configures an adapter like this once per distinct
 * connection key, then hands out connections from the DataSource that get() returns.
 */
package com.fr.data.pool;

import com.fr.stable.pool.AbstractDataSourceAdapter;
import com.fr.third.org.apache.commons.dbcp.BasicDataSource;

import java.sql.SQLException;

public class DBCPDataSource extends AbstractDataSourceAdapter {

    /**
     * Created along with the adapter and never reassigned, so every call on this instance acts on
     * the same pool.
     */
    private BasicDataSource dataSource = new BasicDataSource();

    @Override
    public void setDriverClassName(String driverClassName) {
        this.get().setDriverClassName(driverClassName);
    }

    @Override
    public void setUrl(String url) {
        this.get().setUrl(url);
    }

    @Override
    public void setUsername(String account) {
        this.get().setUsername(account);
    }

    @Override
    public void setPassword(String password) {
        this.get().setPassword(password);
    }

    @Override
    public void setInitialSize(int initialSize) {
        this.get().setInitialSize(initialSize);
    }

    @Override
    public void setMaxActive(int maxActive) {
        this.get().setMaxActive(maxActive);
    }

    @Override
    public void setMaxIdle(int maxIdle) {
        this.get().setMaxIdle(maxIdle);
    }

    @Override
    public void setMinIdle(int minIdle) {
        this.get().setMinIdle(minIdle);
    }

    @Override
    public void setMaxWait(long maxWait) {
        this.get().setMaxWait(maxWait);
    }

    @Override
    public void setTestOnBorrow(boolean validateable) {
        this.get().setTestOnBorrow(validateable);
    }

    @Override
    public void setTestOnReturn(boolean validateable) {
        this.get().setTestOnReturn(validateable);
    }

    @Override
    public void setTestWhileIdle(boolean validateable) {
        this.get().setTestWhileIdle(validateable);
    }

    @Override
    public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
        this.get().setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
    }

    @Override
    public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
        this.get().setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
    }

    @Override
    public void setNumTestsPerEvictionRun(int numTestsPerEvictionRun) {
        this.get().setNumTestsPerEvictionRun(numTestsPerEvictionRun);
    }

    @Override
    public void setValidationQuery(String validationQuery) {
        this.get().setValidationQuery(validationQuery);
    }

    /**
     * MemoryConnection.resetDataSourcePool calls close on each cached adapter, and for this class
     * that shuts down the wrapped BasicDataSource.
     */
    @Override
    public void close() throws SQLException {
        this.get().close();
    }

    /**
     * Returns the live pool object itself, and MemoryConnection takes its connections straight
     * from it.
     */
    @Override
    public BasicDataSource get() {
        return dataSource;
    }

    @Override
    public String getDriverClassName() {
        return this.get().getDriverClassName();
    }

    @Override
    public int getMaxActive() {
        return this.get().getMaxActive();
    }

    @Override
    public int getMaxIdle() {
        return this.get().getMaxIdle();
    }

    /**
     * Both counts are read from the pool at call time, so they reflect current usage rather than
     * configured limits.
     */
    @Override
    public int getNumActive() {
        return this.get().getNumActive();
    }

    @Override
    public int getNumIdle() {
        return this.get().getNumIdle();
    }

}
