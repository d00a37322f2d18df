/*
 * Immutable record holding a single file path string.
 */
package com.cq.xlgj.entity.user

data class UploadEntity(
        val filePath: String)
