package com.cq.xlgj.jpush

import cn.jpush.android.service.JCommonService

/**
 * @description 后台服务
 */
class JPushService : JCommonService()
