/*
 * Immutable about-page texts (profile, contact, join) plus an id.
 */
package com.selsaza.xlgo.entity.home

data class AboutEntity(
    val companyProfile: String,
    val contactUs: String,
    val id: String,
    val joinUs: String
)
