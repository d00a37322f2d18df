/*
 * Carries one string, isShow, and as a plain class it compares by identity.
 */
package com.cq.xlgj.entity.home

class VipCheckEntity(
    val isShow: String
)
