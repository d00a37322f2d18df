/*
 * Holds a user's integral totals, level, store, profile and token in one data class.
 */
package com.cq.xlgj.entity.user

/**
 * Only name, photo and token are var, so just these three can be reassigned after construction.
 */
data class LoginEntity constructor(val currentIntegral: String,
                                   val historyIntegral: String,
                                   val memberLevel: String,
                                   val mobile: String,
                                   val storeId: String,
                                   val storeName: String,
                                   var name: String,
                                   var photo: String,
                                   val userId: String,
                                   val userType: String,
                                   var token:String){

}
