package com.selsaza.xlgo

/**
 * 获取Application
 */
val Any._app: AppApplication
    get() = AppApplication.app
