/*
 * Subclasses JCommonService with no body, so all behavior comes from the JPush library.
 */
package com.selsaza.xlgo.jpush

import cn.jpush.android.service.JCommonService

class JPushService: JCommonService()
