// Stand-in for Matisse (com.zhihu.matisse.Matisse): picks images through the system picker and reads back its result.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri

class Matisse private constructor(internal val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(this, mimeTypes)

    companion object {
        @JvmStatic
        fun from(activity: Activity) = Matisse(activity)

        /** The uris the picker chose: several come as clip data, one as the data uri. */
        @JvmStatic
        fun obtainResult(data: Intent?): List<Uri>? {
            if (data == null) return null
            val clip = data.clipData ?: return listOfNotNull(data.data)
            return (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        }
    }
}
