// Stand-in for Matisse's MimeType (com.zhihu.matisse.MimeType): the kinds of media a pick may return.
package com.zhihu.matisse

import java.util.EnumSet

enum class MimeType(val type: String) {
    IMAGE("image/*"), VIDEO("video/*");

    companion object {
        @JvmStatic
        fun ofImage(): Set<MimeType> = EnumSet.of(IMAGE)

        @JvmStatic
        fun ofAll(): Set<MimeType> = EnumSet.allOf(MimeType::class.java)
    }
}
