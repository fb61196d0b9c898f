/*
 * Checks IntelligentIndex on a five-row model. For each of three columns, the same lookups give
 * the first row and all rows of a key, or -1 and an empty array when the key is absent. This holds
 * whether the column sorts, mixes types or holds a null. BinarySearchIndex refuses to build on the
 * latter two. A second test shows that keys of another type than the column, and null, find
 * nothing.
 */
package com.fr.data.index;

import com.fr.general.data.ListDataModel;
import com.fr.general.data.index.IndexException;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.*;

public class IntelligentIndexTest {

    @Test
    public void searchesSortedOrScanned() throws Exception {
        // column 0 sorts; column 1 mixes types and column 2 holds a null: both are scanned
        ListDataModel dm = new ListDataModel(Arrays.asList(new Object[]{"c", "c", "c"},
                new Object[]{"b", "b", "b"}, new Object[]{"a", 1, "a"},
                new Object[]{"b", "b", "b"}, new Object[]{"d", "d", null}));
        for (int col = 0; col < 3; col++) {
            IntelligentIndex index = new IntelligentIndex(dm, col);
            index.build();
            // Row 1 holds the first "b" in every column, and rows 1 and 3 both hold it, so
            // searchAll returns {1, 3}.
            assertEquals(1, index.search("b"));
            assertArrayEquals(new int[]{1, 3}, index.searchAll("b"));
            assertEquals(0, index.search("c"));
            assertEquals(-1, index.search("z"));
            assertEquals(0, index.searchAll("z").length);
        }
        for (int col = 1; col < 3; col++) {
            try {
                new BinarySearchIndex(dm, col).build();
                fail();
            } catch (IndexException expected) {
            }
        }
    }

    @Test
    public void keyOfAnotherTypeOrNullFindsNothing() throws Exception {
        IntelligentIndex index = new IntelligentIndex(new ListDataModel(Arrays.asList(new Object[]{3},
                new Object[]{1}, new Object[]{2})), 0);
        index.build();
        assertEquals(1, index.search(1));
        // The column holds Integers, so the String "1" and the Long 1L miss even though their
        // value is one.
        for (Object key : new Object[]{"1", 1L, null}) {
            assertEquals(-1, index.search(key));
            assertEquals(0, index.searchAll(key).length);
        }
    }
}
