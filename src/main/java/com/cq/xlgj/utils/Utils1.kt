package com.cq.xlgj.utils

import java.math.BigDecimal
import java.math.RoundingMode

object Utils1 {

    /** Money text with two decimals, e.g. "12.5" -> "12.50". */
    fun formatNumber(s: String): String = BigDecimal(s).setScale(2, RoundingMode.HALF_UP).toPlainString()
}
