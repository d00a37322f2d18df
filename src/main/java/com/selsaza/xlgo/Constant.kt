/*
 * Holds shared app values: the server host, the keys used for Intent extras, and a WeChat app id
 * whose storage is delegated to StringAttr.
 */
package com.selsaza.xlgo

import com.selsaza.xlgo.utils.StringAttr

object Constant {

    var BASE_HOST = "http://203.0.113.10"

    var WEIXIN_APP_ID by StringAttr("WEIXIN_APP_ID_PLACEHOLDER")

    var EXTRA_INDEX = "FADFAS"
    var EXTRA_SELECT = "SLEESAF"
    var EXTRA_DATA = "DATE" // 数据
    var EXTRA_ID = "EXTRA_ID" // id

}
