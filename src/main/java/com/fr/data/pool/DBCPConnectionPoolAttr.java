/*
 * Holds the pool settings of one data connection as plain mutable fields with preset values, and
 * flattens them into one comma-separated string. Setters store whatever they are given, with no
 * range or consistency check, so a minIdle above maxIdle or a negative maxActive is kept as is.
 * toValueListString reads the values at call time, so two instances with equal settings give equal
 * strings, and changing a setting after a string was taken gives a different string on the next
 * call.
 */
package com.fr.data.pool;

/**
 * Pool settings of a data connection, with commons-dbcp-like defaults.
 */
public class DBCPConnectionPoolAttr {
    private int initialSize = 0;
    private int maxActive = 50;
    private int maxIdle = 10;
    private int minIdle = 0;
    private long maxWait = 10000;
    private boolean testOnBorrow = true;
    private boolean testOnReturn = false;
    private boolean testWhileIdle = false;
    /**
     * 1800000 ms is 30 minutes.
     */
    private long minEvictableIdleTimeMillis = 1800000;
    private long timeBetweenEvictionRunsMillis = -1;
    private int numTestsPerEvictionRun = 3;
    private String validationQuery = "";

    public int getInitialSize() {
        return initialSize;
    }

    public void setInitialSize(int initialSize) {
        this.initialSize = initialSize;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public int getMaxIdle() {
        return maxIdle;
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public int getMinIdle() {
        return minIdle;
    }

    public void setMinIdle(int minIdle) {
        this.minIdle = minIdle;
    }

    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }

    public boolean isTestOnReturn() {
        return testOnReturn;
    }

    public void setTestOnReturn(boolean testOnReturn) {
        this.testOnReturn = testOnReturn;
    }

    public boolean isTestWhileIdle() {
        return testWhileIdle;
    }

    public void setTestWhileIdle(boolean testWhileIdle) {
        this.testWhileIdle = testWhileIdle;
    }

    public long getMinEvictableIdleTimeMillis() {
        return minEvictableIdleTimeMillis;
    }

    public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
        this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
    }

    public long getTimeBetweenEvictionRunsMillis() {
        return timeBetweenEvictionRunsMillis;
    }

    public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
        this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
    }

    public int getNumTestsPerEvictionRun() {
        return numTestsPerEvictionRun;
    }

    public void setNumTestsPerEvictionRun(int numTestsPerEvictionRun) {
        this.numTestsPerEvictionRun = numTestsPerEvictionRun;
    }

    public String getValidationQuery() {
        return validationQuery;
    }

    public void setValidationQuery(String validationQuery) {
        this.validationQuery = validationQuery;
    }

    /**
     * Every value in a fixed order; MemoryConnection keys its pools with it.
     */
    public String toValueListString() {
        // Fields are joined in declaration order with no escaping. With the preset values the
        // string starts 0,50,10,0,10000,true,false,false,1800000,-1,3, and then the validation
        // query follows. A null validationQuery becomes the text null through string
        // concatenation. Reordering, adding or removing a field changes the string produced for
        // every existing configuration.
        return initialSize + "," + maxActive + "," + maxIdle + "," + minIdle + "," + maxWait + ","
                + testOnBorrow + "," + testOnReturn + "," + testWhileIdle + ","
                + minEvictableIdleTimeMillis + "," + timeBetweenEvictionRunsMillis + ","
                + numTestsPerEvictionRun + "," + validationQuery;
    }
}
