package com.selsaza.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class _DoublesTest {

    @Test
    public void formatAndToDouble() {
        assertEquals("12.50", _Doubles.format(12.5, 2, true));
        assertEquals("0.00", _Doubles.format(0, 2, true));
        assertEquals("3.00", _Doubles.format(3, 2, true));
        // The double nearest 1.005 lies just below it, yet 1.01 is expected, so this checks
        // rounding from the decimal form.
        assertEquals("1.01", _Doubles.format(1.005, 2, true));
        assertEquals("0.30", _Doubles.format(0.1 + 0.2, 2, true));
        assertEquals("12.5", _Doubles.format(12.5, 2, false));
        assertEquals(12.5, _Doubles.toDouble("12.5"), 0);
        assertEquals(12.5, _Doubles.toDouble(" 12.50 "), 0);
        assertEquals(0, _Doubles.toDouble(null), 0);
        assertEquals(0, _Doubles.toDouble(""), 0);
        assertEquals(0, _Doubles.toDouble("null"), 0);
        assertEquals(0, _Doubles.toDouble("abc"), 0);
    }
}
