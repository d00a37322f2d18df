/*
 * Fixes JSONResult's type argument to Void, whose only possible value is null.
 */
package com.cq.xlgj.entity

import com.cq.xlgj.network.JSONResult

class VoidEntity : JSONResult<Void>()
