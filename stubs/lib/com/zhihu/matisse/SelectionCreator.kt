// Stand-in for Matisse's selection builder (com.zhihu.matisse): the chained options; forResult starts the system picker.
package com.zhihu.matisse

import android.content.Intent
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

class SelectionCreator internal constructor(private val matisse: Matisse, private val mimeTypes: Set<MimeType>) {
    private var maxSelectable = 1

    // The system picker draws its own screen: camera entry, counters, grid, orientation, thumbnails and
    // image loading are its own, so these options are taken and have no effect here.
    fun capture(enable: Boolean) = this
    fun captureStrategy(captureStrategy: CaptureStrategy) = this
    fun countable(countable: Boolean) = this
    fun spanCount(spanCount: Int) = this
    fun restrictOrientation(orientation: Int) = this
    fun thumbnailScale(scale: Float) = this
    fun imageEngine(imageEngine: ImageEngine) = this

    fun maxSelectable(maxSelectable: Int) = apply { this.maxSelectable = maxSelectable }

    fun forResult(requestCode: Int) {
        val types = mimeTypes.map { it.type }.distinct()
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
        if (types.size == 1) {
            intent.type = types[0]
        } else {
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
        }
        if (maxSelectable > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        matisse.activity.startActivityForResult(intent, requestCode)
    }
}
