package com.fr.data.index;

import com.fr.general.data.DataModel;
import com.fr.general.data.index.IndexException;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Index of the rows sorted by their column value; searches are binary. Needs values that are
 * not null and compare with each other; a key that does not compare with them is found nowhere.
 */
public class BinarySearchIndex extends AbstractIndex {
    private Object[] values;
    /**
     * Row numbers sorted by value; the sort is stable, so rows of equal values stay in row order.
     */
    private Integer[] order;

    public BinarySearchIndex(DataModel dataModel, int column) {
        super(dataModel, column);
    }

    protected void buildIndex() throws IndexException {
        int count = dataModel.getRowCount();
        values = new Object[count];
        order = new Integer[count];
        for (int i = 0; i < count; i++) {
            values[i] = dataModel.getValueAt(i, column);
            // null fails instanceof too, so a null cell stops the build.
            if (!(values[i] instanceof Comparable)) {
                throw new IndexException("Row " + i + " holds a value that cannot be sorted: " + values[i]);
            }
            order[i] = i;
        }
        try {
            // A String beside an Integer throws ClassCastException during the sort, reported as an
            // IndexException.
            Arrays.sort(order, new Comparator<Integer>() {
                public int compare(Integer a, Integer b) {
                    return compareTo(values[a], values[b]);
                }
            });
        } catch (ClassCastException e) {
            throw new IndexException(e.getMessage());
        }
    }

    private static int compareTo(Object value, Object key) {
        return ((Comparable) value).compareTo(key);
    }

    /**
     * The first position in the sorted order whose value is not less than the key; the end when
     * the key does not compare with the values.
     */
    private int lowerBound(Object key) {
        int low = 0;
        int high = order.length;
        try {
            while (low < high) {
                // The unsigned shift keeps the midpoint right even if low + high overflows an int.
                int mid = (low + high) >>> 1;
                // Moves past every value less than the key; equal values stay on the right.
                if (compareTo(values[order[mid]], key) < 0) {
                    low = mid + 1;
                } else {
                    high = mid;
                }
            }
        } catch (ClassCastException | NullPointerException e) {
            // the key does not compare with the values: past the end, so nothing matches
            return order.length;
        }
        return low;
    }

    public int search(Object key) {
        int pos = lowerBound(key);
        // The lowest matching row, thanks to the stable sort: for 30, 10, 30 the order is [1, 0,
        // 2] and search(30) gives row 0.
        return pos < order.length && compareTo(values[order[pos]], key) == 0 ? order[pos] : -1;
    }

    public int[] searchAll(Object key) {
        int start = lowerBound(key);
        int end = start;
        // Equal values are contiguous in the order; for 30, 10, 30, searchAll(30) gives [0, 2].
        while (end < order.length && compareTo(values[order[end]], key) == 0) {
            end++;
        }
        // Empty when nothing matches, including a key that does not compare.
        int[] result = new int[end - start];
        for (int i = start; i < end; i++) {
            result[i - start] = order[i];
        }
        return result;
    }
}
