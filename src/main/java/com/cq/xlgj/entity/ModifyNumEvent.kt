package com.cq.xlgj.entity

/** EventBus event: the unread counts changed. */
class ModifyNumEvent(val message: String)
