package com.cq.xlgj.entity.user

/** Answer of getUnDoAllNo, which nothing requests; no field is read. */
class UnDoAllNoEntity
