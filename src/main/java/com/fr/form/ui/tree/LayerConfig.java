package com.fr.form.ui.tree;

import com.fr.general.data.DataModel;

/**
 * One layer of a tree. For layer k the first k columns of the data model hold the ancestors'
 * model values (root first), then come the model and the view column.
 */
public class LayerConfig {
    private int index;
    private DataModel dataModel;

    /**
     * For index 2, columns 0 and 1 hold ancestors, 2 the model and 3 the view, so the data model
     * needs at least index + 2 columns.
     */
    public LayerConfig(int index, DataModel dataModel) {
        this.index = index;
        this.dataModel = dataModel;
    }

    public int getIndex() {
        return index;
    }

    public DataModel getDataModel() {
        return dataModel;
    }
}
