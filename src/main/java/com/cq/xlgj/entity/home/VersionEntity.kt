/*
 * Holds a version record as eight strings, including versionNo, filePath, isUpgrade and
 * updateType.
 */
package com.cq.xlgj.entity.home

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
