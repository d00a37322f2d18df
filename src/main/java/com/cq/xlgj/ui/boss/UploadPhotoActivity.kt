/*
 * Lets the user pick or photograph up to five images for an order, upload each one at once, and
 * then submit the uploaded addresses against the order id. The picker result comes back in
 * onActivityResult, where content URIs are copied or re-encoded into a JPEG in the external cache
 * before the file is handed to uploadData. When an upload completes, its listener adds a
 * FileString holding both the local path and the server path to the adapter's list. The adapter's
 * list is the only shared state: the local paths feed the thumbnails, and the server paths are
 * joined into the final submit request.
 */
package com.cq.xlgj.ui.boss

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.cq.xlgj.Constant
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.user.UploadEntity
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.Glide4Engine
import com.cq.xlgj.utils.refreshDataForMap
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Bitmaps
import com.selsaza.core.utils._Files
import com.selsaza.core.utils._Permissions
import java.io.File
import java.io.FileInputStream
import kotlin.math.min

class UploadPhotoActivity : BaseActivity() {
    /**
     * Taken from the launching intent; the !! makes onCreate throw if Constant.EXTRA_ID is
     * missing.
     */
    private lateinit var orderId: String//订单id
    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var submitData: LoadData<Void>
    private lateinit var adapter: _BaseRecyclerAdapter<FileString?>
    /**
     * Ties the Matisse launch in selectPhoto to the result check in onActivityResult.
     */
    private val REQUEST_CODE_CHOOSE = 55
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_photo)
        orderId = intent?.getStringExtra(Constant.EXTRA_ID)!!
        initView()
        initRequest()
    }

    private fun initView() {
        // null item is the "add image" placeholder
        val list = mutableListOf<FileString?>()
        // The list starts with only the placeholder, so the grid first shows just the add button.
        list.add(null)
        adapter = object : _BaseRecyclerAdapter<FileString?>(R.layout.item_update, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: FileString?) {
                if (item == null) {
                    holder.getView<View>(R.id.iv_close).visibility = View.GONE
                    holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.post_addimage)
                    holder.rootView.setOnClickListener { selectPhoto() }
                } else {
                    holder.getView<View>(R.id.iv_close).visibility = View.VISIBLE
                    // The close button is shown only for real items, so the placeholder can never
                    // be passed for removal.
                    holder.getView<View>(R.id.iv_close).setOnClickListener { _removeItemToUpdate(item) }
                    val image = holder.getView<ImageView>(R.id.iv_image)
                    val file = File(item.filePath)
                    if (file.exists()) {
                        Glide.with(image).load(file).into(image)
                    }
                    // View holders are reused, so this replaces the selectPhoto listener a holder
                    // may still carry from when it showed the placeholder.
                    holder.rootView.setOnClickListener { }
                }
            }

            override fun getItemCount(): Int {
                // Uploads are inserted before the placeholder, so with four images the list has
                // five items and the add button still shows. After a fifth upload the list holds
                // six items, only five are shown, and the placeholder at the end is hidden.
                return min(super.getItemCount(), 5)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    private fun initRequest(){
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleRequestListener<UploadEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // The first request parameter is the File passed to _refreshData in
                // onActivityResult, which recovers the local path for the thumbnail.
                val path = (request.requestParam[0] as File).path
                // Inserting at index 0 keeps the null placeholder as the last item.
                adapter._addItemToUpdate(0, FileString(path, result.data.filePath))
            }
        })

        submitData = LoadData(Api.UploadArriveImg, this)
        submitData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm ->{
                // Uses the whole list rather than the capped item count; filterNotNull drops the
                // placeholder, leaving one server path per uploaded image.
                val list = adapter.listData.filterNotNull().map { it.fileUrl }
                if (list.isEmpty()){
                    showToast("请先上传图片")
                    return
                }
                // Sends the order id with the server paths joined by commas, for example two
                // uploads give "a,b".
                refreshDataForMap(submitData, Pair("orderId", orderId), Pair("imgPath", list.joinToString(",") ))
            }
        }
    }

    internal fun selectPhoto() {
        // The picker starts only once both storage and camera permissions are granted; on refusal
        // the user just sees a toast.
        _Permissions._requestPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), object : _Permissions.PermissionRequest{
            override fun notAllowedPermission(vararg permission: String?) {
                Toast.makeText(this@UploadPhotoActivity, "请选授权访问文件权限", Toast.LENGTH_SHORT).show()
            }

            override fun allowPermission(vararg permission: String?) {
                // Allows one item per pick, and captures go through the provider authority that
                // onActivityResult later matches with contains("libFileProvider").
                Matisse.from(this@UploadPhotoActivity)
                        .choose(MimeType.ofAll())
                        .capture(true)
                        .captureStrategy(
                                CaptureStrategy(true, "com.cq.xlgj.libFileProvider"))
                        .countable(false)
                        .maxSelectable(1)
                        .spanCount(3)
                        .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(Glide4Engine())
                        .forResult(REQUEST_CODE_CHOOSE)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            // A missing result list ends handling without uploading anything.
            val uris = Matisse.obtainResult(data) ?: return
            if (uris.isNotEmpty() && uris[0] != null) {
                var path = uris[0].toString()
                if (path.startsWith("content:")) {//需要压缩和转换
                    // URIs from the capture provider are copied through a file descriptor, because
                    // no file path is resolved for them here.
                    if (path.contains("libFileProvider")) {
                        val parcelFileDescriptor = contentResolver.openFileDescriptor(uris[0], "r")
                        val fileDescriptor = parcelFileDescriptor.fileDescriptor
                        val fileInputStream = FileInputStream(fileDescriptor)
                        // Names the cache file after the current time in milliseconds, so each
                        // pick gets its own file name.
                        val file = File(externalCacheDir, "" + System.currentTimeMillis() + ".jpg")
                        _Files.saveToFile(fileInputStream, file.path)
                        parcelFileDescriptor.close()
                        // Decodes the copied file with the arguments 1000, 1000 and 70, then
                        // writes the bitmap back over the same file.
                        val bitmap = _Bitmaps.decodeBitmap(file.path, 1000, 1000, 70)
                        _Files.saveToFile(bitmap, file.path)
                        path = file.path
                    } else {
                        // Other content URIs are resolved to a path, and the !! throws if none is
                        // found; the decoded bitmap is then saved to a new cache file instead of
                        // the source.
                        path = _Files.getUriPath(this, uris[0])!!
                        val file = File(externalCacheDir, "" + System.currentTimeMillis() + ".jpg")
                        val bitmap = _Bitmaps.decodeBitmap(path, 1000, 1000, 70)
                        _Files.saveToFile(bitmap, file.path)
                        path = file.path
                    }
                }
                // Paths that do not start with "content:" are uploaded as they are, without
                // re-encoding.
                uploadData._refreshData(File(path))
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val builder = StrictMode.VmPolicy.Builder()
                StrictMode.setVmPolicy(builder.build())
                builder.detectFileUriExposure()
            }
        }
    }

    /**
     * Pairs the local file path used for the preview with the server path returned by the upload,
     * which the submit request sends.
     */
    data class FileString(val filePath: String, val fileUrl: String)
}
