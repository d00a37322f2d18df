package com.cq.xlgj.jpush

import cn.jpush.android.service.JPushMessageReceiver

/**
 * @description JPush的广播接收器
 */
class JPushReceiver : JPushMessageReceiver()
