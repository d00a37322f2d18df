package com.selsaza.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class _Doubles {

    /**
     * Rounds half up to scale decimals: 12.5 gives "12.50" with keepZeros, "12.5" without.
     */
    public static String format(double value, int scale, boolean keepZeros) {
        BigDecimal d = BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP);
        if (!keepZeros) d = d.stripTrailingZeros();
        if (d.signum() == 0) d = BigDecimal.ZERO.setScale(keepZeros ? scale : 0);
        return d.toPlainString();
    }

    /**
     * The number in the text, or 0 for null, blank or unparsable text.
     */
    public static double toDouble(String s) {
        if (s == null) return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
