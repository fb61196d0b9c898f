package com.fr.general.data;

import java.util.List;

/**
 * A data model over a list of rows.
 */
public class ListDataModel implements DataModel {
    private List<Object[]> rows;

    public ListDataModel(List<Object[]> rows) {
        // The list is kept, not copied; later changes to it show through this model.
        this.rows = rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }
}
