/*
 * Pairs current and history integral values, both kept as strings, with a BaseListEntity typed to
 * the nested X record.
 */
package com.cq.xlgj.entity.user

import com.cq.xlgj.entity.base.BaseListEntity

class IntegralEntity(val currentValue:String,val historyValue:String):BaseListEntity<IntegralEntity.X>(){

    data class X constructor(val createDate:String,val integralId:String, val integralValue:String, val orderCode:String,
                             val remarks:String, val type:Int)
}
