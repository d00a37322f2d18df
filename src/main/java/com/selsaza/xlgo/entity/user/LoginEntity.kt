/*
 * Holds user profile fields, all strings; only name and photo can be reassigned after creation.
 */
package com.selsaza.xlgo.entity.user

data class LoginEntity(
    val currentIntegral: String,
    val historyIntegral: String,
    val memberLevel: String,
    val mobile: String,
    var name: String,
    var photo: String,
    val userId: String,
    val userType: String
)
