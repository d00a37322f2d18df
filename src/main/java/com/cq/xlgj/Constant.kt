/*
 * App-wide settings and Intent extra keys, all mutable; WEIXIN_APP_ID reads and writes through a
 * StringAttr delegate.
 */
package com.cq.xlgj

import com.cq.xlgj.utils.StringAttr

/**
 * 常量
 */
object Constant {
    var WEIXIN_APP_ID by StringAttr("YOUR_WEIXIN_APP_ID")

    var BASE_HOST = "http://203.0.113.10"

    var EXTRA_INDEX = "FADFAS"
    var EXTRA_SELECT = "SLEESAF"
    var EXTRA_DATA = "DATE"
    var EXTRA_ID = "EXTRA_ID"

}
