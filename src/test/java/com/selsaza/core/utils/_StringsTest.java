/*
 * Three 11-digit numbers starting 13, 15 or 19 pass. Null, empty, 10 or 12 digits, a 12 or 2
 * prefix, a letter, and a leading space all fail.
 */
package com.selsaza.core.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class _StringsTest {

    @Test
    public void isMobilePhone() {
        for (String good : new String[]{"13800138000", "15912345678", "19900001111"})
            assertTrue(good, _Strings.isMobilePhone(good));
        for (String bad : new String[]{null, "", "1380013800", "138001380001", "12800138000", "23800138000", "1380013800a", " 13800138000"})
            assertFalse(String.valueOf(bad), _Strings.isMobilePhone(bad));
    }
}
