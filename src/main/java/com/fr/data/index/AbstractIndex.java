/*
 * Base for an index over one column of a DataModel: build() hands the work to the subclass's
 * buildIndex, which reads the fields set here.
 */
package com.fr.data.index;

import com.fr.general.data.DataModel;
import com.fr.general.data.index.IndexAbstract;
import com.fr.general.data.index.IndexException;

public abstract class AbstractIndex implements IndexAbstract {
    protected DataModel dataModel;
    protected int column;

    /**
     * Leaves dataModel null and column 0, so both need setting before build, since subclasses'
     * buildIndex read dataModel.
     */
    public AbstractIndex() {
    }

    public AbstractIndex(DataModel dataModel, int column) {
        this.dataModel = dataModel;
        this.column = column;
    }

    public void build() throws IndexException {
        buildIndex();
    }

    protected abstract void buildIndex() throws IndexException;
}
