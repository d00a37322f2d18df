/*
 * Holds one string flag, isShow, with no behavior of its own.
 */
package com.selsaza.xlgo.entity.home

class VipCheckEntity(val isShow: String) {

}
