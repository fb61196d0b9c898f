/*
 * Supplies the pool adapter for MemoryConnection. A DataSourceProcessor registered with the
 * ExtraClassManager creates it when one is present; if the manager or the processor is missing, a
 * new DBCPDataSource is used. The processor is looked up on every call rather than cached.
 */
package com.fr.data.pool;

import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.DataSourceProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.pool.DataSourceAdapter;

public final class DataSourceFactory {

    static DataSourceAdapter createDataSourceAdapter() {
        ExtraClassManagerProvider manager = StableFactory.getMarkedObject("ExtraClassManager",
                ExtraClassManagerProvider.class);
        if (manager != null) {
            DataSourceProcessor processor = (DataSourceProcessor) manager.getSingle(
                    "DataSourceProcessor");
            if (processor != null) {
                return processor.createDataSource();
            }

        }
        return new DBCPDataSource();
    }

}
