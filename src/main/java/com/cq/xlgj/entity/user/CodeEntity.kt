/*
 * Carries an auth code together with its timeout as a Long.
 */
package com.cq.xlgj.entity.user

data class CodeEntity(
    val authCode: String,
    val timeOut: Long
)
