/*
 * Subclasses JPushMessageReceiver without overrides, so the library's default callbacks apply.
 */
package com.selsaza.xlgo.jpush

import cn.jpush.android.service.JPushMessageReceiver

class JPushReceiver: JPushMessageReceiver()
