package com.fr.data.index;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Index without order: every search scans the column values in row order.
 */
public class OriginalIndex extends AbstractIndex {
    /**
     * Null until buildIndex runs; after that, it is a copy of the column taken at build time.
     */
    private Object[] values;

    public OriginalIndex(DataModel dataModel, int column) {
        super(dataModel, column);
    }

    protected void buildIndex() {
        // The row count is read once, so rows added to the model later are not seen until the
        // index is built again.
        values = new Object[dataModel.getRowCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = dataModel.getValueAt(i, column);
        }
    }

    /**
     * Gives the first matching row, compared with ComparatorUtils.equals; for example, over [30,
     * 10, 30], search(30) gives 0 and search(5) gives -1.
     */
    public int search(Object key) {
        for (int i = 0; i < values.length; i++) {
            if (ComparatorUtils.equals(values[i], key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects every matching row in row order; for example, over [30, 10, 30], searchAll(30)
     * gives [0, 2], and a key with no match gives an empty array.
     */
    public int[] searchAll(Object key) {
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < values.length; i++) {
            if (ComparatorUtils.equals(values[i], key)) {
                rows.add(i);
            }
        }
        int[] result = new int[rows.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = rows.get(i);
        }
        return result;
    }
}
