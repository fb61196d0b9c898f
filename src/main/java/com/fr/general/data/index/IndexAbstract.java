package com.fr.general.data.index;

/**
 * An index over one column of a data model.
 */
public interface IndexAbstract {

    /**
     * Reads the column; must run before any search.
     */
    void build() throws IndexException;

    /**
     * @return the first row, in row order, holding the key; -1 when none does
     */
    int search(Object key);

    /**
     * @return every row holding the key, in row order; empty when none does
     */
    int[] searchAll(Object key);
}
