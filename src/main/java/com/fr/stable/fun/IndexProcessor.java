package com.fr.stable.fun;

import com.fr.stable.bridge.ObjectHolder;

/**
 * Plugin extension point: builds the index of one column. The holder passed in carries the
 * DataModel, the one returned an IndexAbstract.
 */
public interface IndexProcessor {

    /**
     * Unwrap with ObjectHolder.get; the holders keep DataModel out of this signature.
     */
    ObjectHolder createIndex(ObjectHolder dataModelHolder, int column);
}
