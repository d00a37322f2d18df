/*
 * Holds four non-null strings: id, company profile, contact-us and join-us text.
 */
package com.cq.xlgj.entity.home

data class AboutEntity(
    val companyProfile: String,
    val contactUs: String,
    val id: String,
    val joinUs: String
)
