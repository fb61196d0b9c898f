package com.fr.stable.pool;

/**
 * Base class for pool adapters, plugin ones included.
 */
public abstract class AbstractDataSourceAdapter implements DataSourceAdapter {
}
