/*
 * Carries one Int, num, and as a plain class it compares by identity.
 */
package com.cq.xlgj.entity.home

class MessageNoEntity(val num: Int)
