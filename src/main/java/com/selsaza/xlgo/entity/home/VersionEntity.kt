/*
 * Version record whose flags isUpgrade and updateType are held as Strings, not booleans.
 */
package com.selsaza.xlgo.entity.home

data class VersionEntity(
    val createTime: String,
    val describe: String,
    val filePath: String,
    val id: String,
    val isUpgrade: String,
    val remarks: String,
    val updateType: String,
    val versionNo: String
)
