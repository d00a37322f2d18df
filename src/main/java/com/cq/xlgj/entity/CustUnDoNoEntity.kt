/*
 * Holds four Int counts, and as a data class its equality compares all four values.
 */
package com.cq.xlgj.entity

data class CustUnDoNoEntity(
        val totalNum: Int,
        val unReadAct: Int,
        val unReadMsg: Int,
        val unReplyCS: Int
)
