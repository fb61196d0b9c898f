package com.fr.stable.fun;

import com.fr.stable.pool.DataSourceAdapter;

/**
 * Plugin extension point: supplies the pool adapter used for new connection pools.
 */
public interface DataSourceProcessor {

    /**
     * Adapters can extend AbstractDataSourceAdapter instead of implementing DataSourceAdapter
     * directly.
     */
    DataSourceAdapter createDataSource();
}
