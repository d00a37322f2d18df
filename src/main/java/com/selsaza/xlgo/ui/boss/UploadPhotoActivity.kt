/*
 * Lets the user pick or capture photos for an order, upload each one, and then submit the uploaded
 * image URLs against that order. Tapping the placeholder cell runs selectPhoto, which asks for
 * storage and camera permissions and opens the Matisse picker. onActivityResult copies the chosen
 * image into a new cache file and passes it to uploadData. When that upload completes, a
 * FileString is inserted into the adapter. The confirm button sends every collected server URL
 * through submitData, which on success returns RESULT_OK and closes the screen.
 */
package com.selsaza.xlgo.ui.boss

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
import com.selsaza.xlgo.Constant
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.user.UploadEntity
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.utils.Glide4Engine
import com.selsaza.xlgo.utils.refreshDataForMap

import java.io.File
import java.io.FileInputStream

/**
 * des:订单上传图片页
 *
 */
class UploadPhotoActivity : BaseActivity() {

    /**
     * Comes from the Constant.EXTRA_ID extra and must be present, because the !! in onCreate
     * throws otherwise.
     */
    private lateinit var orderId: String

    /**
     * Holds local-path and server-URL pairs, plus one null entry that is drawn as the add-image
     * cell.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<FileString>

    /**
     * Each upload request carries a single File as its first parameter, and the completion
     * listener reads that File back from there.
     */
    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var submitData: LoadData<Void>

    /**
     * onActivityResult only handles picker results that come back with this code.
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
        // a null item is the "add image" placeholder
        adapter = object : _BaseRecyclerAdapter<FileString>(R.layout.item_update, mutableListOf<FileString?>().apply { add(null) }) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: FileString?) {
                if (item == null) {
                    holder.getView<View>(R.id.iv_close).visibility = View.GONE
                    holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.post_addimage)
                    holder.rootView.setOnClickListener { selectPhoto() }
                } else {
                    holder.getView<View>(R.id.iv_close).visibility = View.VISIBLE
                    holder.getView<View>(R.id.iv_close).setOnClickListener { _removeItemToUpdate(item) }
                    holder.getView<ImageView>(R.id.iv_image).apply {
                        val file = File(item.filePath)
                        // The preview loads from the local cache copy, and no load is made if that
                        // file no longer exists.
                        if (file.exists())
                            Glide.with(this)
                                    .load(file)
                                    .into(this)
                    }
                    holder.rootView.setOnClickListener {
                    }
                }
            }

            override fun getItemCount(): Int {
                // Caps the visible cells at five. For example, four photos plus the placeholder
                // make 5, so the placeholder still shows. Five photos plus the placeholder make 6,
                // which is cut to 5, so the trailing placeholder drops out and no more photos can
                // be added.
                return Math.min(super.getItemCount(), 5)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    private fun initRequest() {
        uploadData = LoadData(Api.UploadFile, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<UploadEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<UploadEntity>) {
                    val uploadFile = request.requestParam[0] as File
                    val filePath = uploadFile.path
                    val fileUrl = result.data.filePath
                    // Pairs the local path, used for the preview, with the URL returned by the
                    // server, used at submit time.
                    adapter._addItemToUpdate(0, FileString(filePath, fileUrl))
                }
            })
        }

        submitData = LoadData(Api.UploadArriveImg, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<Void>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    // On success it shows the server's message, reports RESULT_OK to the caller
                    // and closes.
                    showToast(result.message)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // filterNotNull drops the placeholder, so newest-first URLs u2 and u1 are sent as
                // "u2,u1".
                val images = adapter.listData.filterNotNull().map { it.fileUrl }
                if (images.isEmpty()) {
                    showToast("请先上传图片")
                    return
                }
                submitData.refreshDataForMap("orderId" to orderId, "imgPath" to images.joinToString(","))
            }
        }
    }

    internal fun selectPhoto() {
        // If either permission is refused, only a toast is shown and no picker opens.
        _Permissions._requestPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), object : _Permissions.PermissionRequest {
            override fun notAllowedPermission(vararg permission: String) {
                Toast.makeText(this@UploadPhotoActivity, "请选授权访问文件权限", Toast.LENGTH_SHORT).show()
            }

            override fun allowPermission(vararg permission: String) {
                // Allows a single item of any MIME type, with camera capture enabled through a
                // FileProvider.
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
            // A null result from Matisse ends handling with no upload.
            val mSelected = Matisse.obtainResult(data) ?: return
            if (mSelected.isEmpty() || mSelected[0] == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val builder = StrictMode.VmPolicy.Builder()
                    StrictMode.setVmPolicy(builder.build())
                    builder.detectFileUriExposure()
                }
                return
            }
            // The Uri's string form decides the path. A non-content Uri string is used directly as
            // a file path.
            var filePath = mSelected[0].toString()
            if (filePath.startsWith("content:")) {

                // Content through the file provider is streamed into a new cache jpg. It is then
                // decoded with _Bitmaps.decodeBitmap and written back over that same file.
                if (filePath.contains("libFileProvider")) {
                    val inputPFD = contentResolver.openFileDescriptor(mSelected[0], "r")
                    val fileDescriptor = inputPFD.fileDescriptor
                    val inputStream = FileInputStream(fileDescriptor)
                    // The file name is the current time in milliseconds, so two picks in the same
                    // millisecond would share a name.
                    val newFilePath = File(externalCacheDir, System.currentTimeMillis().toString() + ".jpg")
                    _Files.saveToFile(inputStream, newFilePath.path)
                    inputPFD.close()
                    _Files.saveToFile(_Bitmaps.decodeBitmap(newFilePath.path, 1000, 1000, 70), newFilePath.path)
                    filePath = newFilePath.path
                } else {
                    // Other content Uris are resolved to a path, decoded and written to a new
                    // cache file, which leaves the source file untouched.
                    filePath = _Files.getUriPath(this, mSelected[0])
                    val newFilePath = File(externalCacheDir, System.currentTimeMillis().toString() + ".jpg")
                    _Files.saveToFile(_Bitmaps.decodeBitmap(filePath, 1000, 1000, 70), newFilePath.path)
                    filePath = newFilePath.path
                }
            }
            // The completion listener in initRequest adds the result to the grid.
            uploadData._refreshData(File(filePath))
        }
    }

    /**
     * filePath is the local cache file shown as a preview, and fileUrl is the server path that is
     * sent on submit.
     */
    internal data class FileString(val filePath: String, val fileUrl: String)
}
