/*
 * Checks the SUM, MEDIAN and ENNUMBER formula functions by calling run on argument arrays, with
 * FArray standing for array arguments, including nested ones.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.stable.Primitive;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.*;

public class FunctionsTest {

    private static FArray array(Object... values) {
        FArray a = new FArray();
        for (Object v : values) {
            a.add(v);
        }
        return a;
    }

    private static Object en(Object arg) {
        return new ENNUMBER().run(new Object[]{arg});
    }

    @Test
    public void sum() {
        SUM sum = new SUM();
        assertEquals(8.5, sum.run(new Object[]{3, 4, 1.5}));
        // Numeric strings and booleans are counted: 70 + 80 + 1 for TRUE = 151.
        assertEquals(151, sum.run(new Object[]{"70", 80, Boolean.TRUE}));
        // Nested FArrays are summed through: 1 + 2 + 3 = 6.
        assertEquals(6, sum.run(new Object[]{array(1, 2, array(3))}));
    }

    @Test
    public void median() {
        MEDIAN median = new MEDIAN();
        assertEquals(2, median.run(new Object[]{array(3, 1, 2)}));
        // With an even count, the two middle values of the sorted list are averaged: (2 + 3) / 2 =
        // 2.5.
        assertEquals(2.5, median.run(new Object[]{array(4, 1, 3, 2)}));
        // A plain string argument yields the ERROR_VALUE constant itself rather than a number.
        assertSame(Primitive.ERROR_VALUE, median.run(new Object[]{"1"}));
    }

    @Test
    public void ennumber() {
        // The fraction is dropped, so 23.49 is spelled as twenty three.
        assertEquals("TWENTY THREE", en(new BigDecimal("23.49")));
        assertEquals("ZERO", en(BigDecimal.ZERO));
        assertEquals("TWO MILLION FIFTEEN THOUSAND NINE HUNDRED SEVENTY", en(new BigDecimal(2015970)));
        // A negative value gives "ERROR!", and an Integer instead of a BigDecimal gives an empty
        // string.
        assertEquals("ERROR!", en(new BigDecimal("-1")));
        assertEquals("", en(23));
    }
}
