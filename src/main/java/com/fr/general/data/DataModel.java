package com.fr.general.data;

/**
 * Rows and columns of table data.
 */
public interface DataModel {

    int getRowCount();

    /**
     * Row and column indexes are zero-based, as ListDataModel uses them.
     */
    Object getValueAt(int row, int column);
}
