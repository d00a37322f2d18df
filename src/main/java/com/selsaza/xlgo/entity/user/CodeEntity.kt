/*
 * Pairs an authorization code with a timeout value stored as a Long.
 */
package com.selsaza.xlgo.entity.user

data class CodeEntity(val authCode: String, val timeOut: Long) {
}
