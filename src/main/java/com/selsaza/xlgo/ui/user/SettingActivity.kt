/*
 * Settings screen that shows the signed-in user's avatar and nickname, sends taps to the name,
 * password, address and logout flows, and lets the user replace the avatar. Replacing the avatar
 * runs in this order: permission request, Matisse picker, then onActivityResult, which puts the
 * image in the external cache directory and passes that File to uploadData. When the upload
 * completes, its listener sends the returned server path to updateData. When the update completes,
 * its listener shows the message, sets RESULT_OK and draws the local file in the header.
 * uploadFile is the only state the two listeners share.
 */
package com.selsaza.xlgo.ui.user

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Bitmaps
import com.selsaza.core.utils._Files
import com.selsaza.core.utils._Permissions
import com.selsaza.xlgo.R
import com.selsaza.xlgo.base.BaseActivity
import com.selsaza.xlgo.entity.user.UploadEntity
import com.selsaza.xlgo.manager.UserInfoManger
import com.selsaza.xlgo.network.Api
import com.selsaza.xlgo.network.LoadData
import com.selsaza.xlgo.network.SimpleRequestListener
import com.selsaza.xlgo.utils.Glide4Engine
import com.selsaza.xlgo.utils.refreshDataForMap
import com.selsaza.xlgo.utils.toUrl

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.FileInputStream

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class SettingActivity: BaseActivity()
{
    /**
     * Both loaders are created in initRequest, which onCreate calls, so an upload started from
     * onActivityResult always finds updateData ready for the chained call.
     */
    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var updateData: LoadData<Void>
    /**
     * Set only when an upload completes, and read by updateData's listener to redraw the header.
     */
    private var uploadFile: File? = null
    /**
     * Request codes let onActivityResult tell a picker result (12) apart from a nickname edit
     * (22).
     */
    private val REQUEST_CODE_CHOOSE = 12
    private val REQUEST_MODIFY = 22

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()

        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData<UploadEntity>(Api.UploadFile, this).apply {
            _setOnLoadingListener(object: SimpleRequestListener<UploadEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<UploadEntity>) {
                    // The File given to _refreshData in onActivityResult comes back here as
                    // parameter 0, so the header later shows the same bytes that were uploaded.
                    uploadFile = request.requestParam[0] as File
                    // The server's filePath becomes the "filePath" field of the user update, and
                    // the avatar only changes on screen after this second request succeeds.
                    updateData.refreshDataForMap("filePath" to result.data.filePath)
                }
            })
        }
        updateData = LoadData<Void>(Api.UpdateUser, this).apply {
            _setOnLoadingListener(object: SimpleRequestListener<Void>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)

                    // Reports RESULT_OK to whatever activity started this one for a result.
                    this@SettingActivity.setResult(Activity.RESULT_OK)

                    val ivHeader = findViewById<CircleImageView>(R.id.iv_header)
                    // If no upload has completed, uploadFile is null and the header keeps its
                    // current image; the CircleImageView does the round shape, so no CircleCrop is
                    // applied here.
                    if (uploadFile != null && uploadFile!!.exists()) {
                        Glide.with(ivHeader).load(uploadFile).into(ivHeader)
                    }
                }
            })
        }

    }

    /**
     * Only the five views registered in initView reach here, and any other id falls through the
     * when with no effect.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.layout_header -> selectPhoto()
            R.id.tv_nickName -> startActivityForResult<ModifyNameActivity>(REQUEST_MODIFY)
            R.id.tv_pwd -> startActivity<ModifyPwdActivity>()
            R.id.tv_addressManager -> startActivity<AddressManagerActivity>()
            // Logout runs only after the dialog is confirmed; cancel just closes the dialog.
            R.id.tv_exit -> alert {
                message = "确认退出登录么?"
                negativeButton(android.R.string.cancel) {}
                positiveButton(android.R.string.ok) {
                    UserInfoManger.exit(this@SettingActivity)
                }
            }.show()
        }
    }

    private fun initView() {
        // With no user, the header and nickname keep their layout defaults, but the click
        // listeners below are still attached.
        UserInfoManger.user?.let {
            val ivHeader = findViewById<CircleImageView>(R.id.iv_header)
            Glide.with(ivHeader)
                    .load(it.photo.toUrl())
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(ivHeader)

            val tvNickName = findViewById<TextView>(R.id.tv_nickName)
            tvNickName.text = it.name
        }

        findViewById<View>(R.id.tv_nickName).setOnClickListener(this)
        findViewById<View>(R.id.layout_header).setOnClickListener(this)
        findViewById<View>(R.id.tv_pwd).setOnClickListener(this)
        findViewById<View>(R.id.tv_addressManager).setOnClickListener(this)
        findViewById<View>(R.id.tv_exit).setOnClickListener(this)
    }


    private fun selectPhoto() {
        // Camera is requested along with storage because the picker offers in-app capture; if
        // either is refused, only a toast is shown.
        _Permissions._requestPermission(this, arrayOf(WRITE_EXTERNAL_STORAGE, CAMERA),
                object: _Permissions.PermissionRequest {
                    override fun notAllowedPermission(vararg permission: String) {
                        toast("请选授权访问文件权限")
                    }

                    // Captured photos are written through a FileProvider with this authority, and
                    // onActivityResult spots them by the "libFileProvider" text in their content
                    // URI. Only one image can be chosen.
                    override fun allowPermission(vararg permission: String) {
                        //选择图片
                        Matisse.from(this@SettingActivity)
                                .choose(MimeType.ofImage())
                                .capture(true)//是否显示拍摄图片
                                .captureStrategy(CaptureStrategy(true, "com.cq.xlgj.libFileProvider"))
                                .countable(false)
                                .maxSelectable(1)
                                .spanCount(3)
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .thumbnailScale(0.85f)
                                .imageEngine(Glide4Engine())
                                .forResult(REQUEST_CODE_CHOOSE)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result does nothing for either request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                val mSelected = Matisse.obtainResult(data)
                if (mSelected == null) {
                    return
                }
                // With no usable selection, nothing is uploaded.
                if (mSelected.isEmpty() || mSelected[0] == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val builder = StrictMode.VmPolicy.Builder()
                        StrictMode.setVmPolicy(builder.build())
                        builder.detectFileUriExposure()
                    }
                    return
                }
                // The URI's string form decides how the file is obtained: content URIs are copied
                // or re-encoded into the cache, and any other scheme is used as a path directly.
                var filePath = mSelected[0].toString()
                if (filePath.startsWith("content:")) {
                    // Camera captures are opened by descriptor, copied raw into a cache file named
                    // by the current millisecond time plus ".jpg", then decoded from that copy
                    // with arguments 1000, 1000, 70 and written back over the same path.
                    if (filePath.contains("libFileProvider")) {
                        val inputPFD = contentResolver.openFileDescriptor(mSelected[0], "r")
                        val fileDescriptor = inputPFD.fileDescriptor
                        val inputStream = FileInputStream(fileDescriptor)
                        val newFilePath = File(externalCacheDir, System.currentTimeMillis().toString() + ".jpg")
                        _Files.saveToFile(inputStream, newFilePath.path)
                        inputPFD.close()
                        _Files.saveToFile(_Bitmaps.decodeBitmap(newFilePath.path, 1000, 1000, 70), newFilePath.path)
                        filePath = newFilePath.path
                    } else {
                        // Gallery items are resolved to a filesystem path and re-encoded into a
                        // new cache file, so the original image is left untouched.
                        filePath = _Files.getUriPath(this, mSelected[0])
                        val newFilePath = File(externalCacheDir, System.currentTimeMillis().toString() + ".jpg")
                        _Files.saveToFile(_Bitmaps.decodeBitmap(filePath, 1000, 1000, 70), newFilePath.path)
                        filePath = newFilePath.path
                    }
                }
                // The File given here is later read back by uploadData's listener as request
                // parameter 0.
                uploadData._refreshData(File(filePath))
            }
            else if (requestCode == REQUEST_MODIFY) {
                // The new nickname is read back from UserInfoManger, not from the returned Intent,
                // and RESULT_OK is passed on to this screen's own caller.
                this.setResult(Activity.RESULT_OK)
                val tvNickName = findViewById<TextView>(R.id.tv_nickName)
                tvNickName.text = UserInfoManger.user?.name
            }
        }
    }


}
