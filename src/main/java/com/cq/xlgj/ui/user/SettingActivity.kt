/*
 * Lets the signed-in user change their avatar and nickname, open the password and address screens,
 * log out, or cancel the account. The avatar change runs in a chain. selectPhoto asks for
 * permissions and opens a Matisse picker for one image. onActivityResult then writes the picked
 * image into the external cache dir and passes that File to uploadData. uploadData's listener
 * keeps the File and sends the returned filePath to updateData. updateData's listener shows the
 * kept File in the header. Setting RESULT_OK after a profile or name change tells the calling
 * screen that user data changed.
 */
package com.cq.xlgj.ui.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.cq.xlgj.R
import com.cq.xlgj.base.BaseActivity
import com.cq.xlgj.entity.user.UploadEntity
import com.cq.xlgj.manager.UserInfoManger
import com.cq.xlgj.network.Api
import com.cq.xlgj.network.LoadData
import com.cq.xlgj.network.SimpleRequestListener
import com.cq.xlgj.utils.Glide4Engine
import com.cq.xlgj.utils.refreshDataForMap
import com.cq.xlgj.utils.toUrl
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Bitmaps
import com.selsaza.core.utils._Files
import com.selsaza.core.utils._Permissions

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream

import kotlinx.android.synthetic.main.activity_setting.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SettingActivity : BaseActivity() {

    private lateinit var updateData: LoadData<Void?>
    private lateinit var cancelAccountData: LoadData<Void?>
    private lateinit var uploadData: LoadData<UploadEntity>
    /**
     * Set from the upload request's first parameter when the upload finishes, then read by
     * updateData's listener; it stays null until an upload completes.
     */
    private var uploadFile: File? = null
    /**
     * The two request codes let onActivityResult tell a picker result from a ModifyNameActivity
     * result.
     */
    private val REQUEST_CODE_CHOOSE = 12
    private val REQUEST_MODIFY = 22


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic view properties look up
        // their views in it.
        setContentView(R.layout.activity_setting)
        initView()
        initRequest()
    }


    private fun initRequest() {
        uploadData = LoadData<UploadEntity>(Api.UploadFile, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<UploadEntity>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<UploadEntity>
                ) {
                    // requestParam[0] is the File that onActivityResult passed to _refreshData, so
                    // the cast depends on that File being the first parameter.
                    uploadFile = request.requestParam[0] as File
                    // The profile update starts only after the upload completes, and it sends the
                    // server-side filePath from the upload result.
                    refreshDataForMap(updateData, "filePath" to result.data.filePath)
                }
            })
        }
        updateData = LoadData<Void?>(Api.UpdateUser, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<Void?>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<Void?>
                ) {
                    showToast(result.message)
                    // Tells the screen that started this one that the profile changed.
                    setResult(Activity.RESULT_OK)
                    iv_header.run {
                        // Shows the local cached copy rather than the server path; if that file no
                        // longer exists, the header keeps its old image.
                        uploadFile?.apply {
                            if (exists())
                                Glide.with(this@run).load(this).into(this@run)
                        }
                    }
                }
            })
        }
        cancelAccountData = LoadData<Void?>(Api.CancelAccount, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<Void?>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<Void?>
                ) {
                    showToast(result.message)
                    // Once the server answers the cancel request, this takes the same exit path as
                    // logging out.
                    UserInfoManger.exit(this@SettingActivity)
                }
            })
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_header -> {
                selectPhoto()
            }
            R.id.tv_nickName -> {
                startActivityForResult<ModifyNameActivity>(REQUEST_MODIFY)
            }
            R.id.tv_pwd -> {
                startActivity<ModifyPwdActivity>()
            }
            R.id.tv_addressManager -> {
                startActivity<AddressManagerActivity>()
            }
            R.id.tv_exit -> {
                // Logging out only asks for confirmation; the OK button calls UserInfoManger.exit
                // directly, with no server request here.
                alert {
                    this.setMessage("确认退出登录么?")
                    negativeButton(android.R.string.cancel) {

                    }
                    positiveButton(android.R.string.ok) {
                        UserInfoManger.exit(this@SettingActivity)
                    }
                }.show()
            }
            R.id.tv_cancel -> {
                alert {
                    this.setMessage("确认注销账户么?")
                    negativeButton(android.R.string.cancel) {

                    }
                    positiveButton(android.R.string.ok) {
                        // The cancel request goes out only after confirmation; leaving the screen
                        // happens later, in cancelAccountData's listener.
                        refreshDataForMap(cancelAccountData)
                    }
                }.show()
            }
        }
    }

    private fun initView() {
        // With no user, the header and nickname keep their layout defaults, but the click
        // listeners below are still set.
        UserInfoManger.user?.run {
            iv_header.run {
                // The stored photo value is turned into a URL with toUrl and drawn cropped to a
                // circle.
                Glide.with(this).load(photo.toUrl())
                    .apply(RequestOptions.bitmapTransform(CircleCrop())).into(this)
            }
            tv_nickName.text = name
        }
        tv_nickName.setOnClickListener(this)
        layout_header.setOnClickListener(this)
        tv_pwd.setOnClickListener(this)
        tv_addressManager.setOnClickListener(this)
        tv_exit.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
    }


    /**
     * 注销账户
     */
    private fun cancelAccount() {

    }

    /**
     * 选择照片
     */
    private fun selectPhoto() {
        // The picker opens only through allowPermission; notAllowedPermission just shows a toast
        // asking for file access.
        _Permissions._requestPermission(
            this,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ),
            object : _Permissions.PermissionRequest {
                override fun notAllowedPermission(vararg permission: String?) {
                    Toast.makeText(this@SettingActivity, "请选授权访问文件权限", Toast.LENGTH_SHORT).show()
                }

                override fun allowPermission(vararg permission: String?) {
                    // Allows picking one image or taking a photo through the provider whose
                    // authority contains libFileProvider, a string that onActivityResult checks
                    // later.
                    Matisse.from(this@SettingActivity)
                        .choose(MimeType.ofImage())
                        .capture(true)
                        .captureStrategy(
                            CaptureStrategy(
                                true, "com.cq.xlgj.libFileProvider"
                            )
                        )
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
        // Results that are not RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                //文件
                val list = Matisse.obtainResult(data) ?: return
                // An empty selection, or a null first entry, ends handling without any upload.
                if (list.isEmpty() || null == list[0]) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val builder = StrictMode.VmPolicy.Builder()
                        StrictMode.setVmPolicy(builder.build())
                        builder.detectFileUriExposure()
                    }
                    return
                }
                // A URI that does not start with content: goes to File unchanged as this string.
                var path = list[0].toString()

                if (path.startsWith("content:")) {
                    // URIs from the capture provider are read through a file descriptor opened in
                    // read mode.
                    if (path.contains("libFileProvider")) {
                        val descriptor = contentResolver.openFileDescriptor(
                            list[0],
                            "r"
                        )
                        val fileDescriptor: FileDescriptor? = descriptor.fileDescriptor
                        val inputStream: FileInputStream = FileInputStream(fileDescriptor)
                        // The millisecond timestamp in the name gives each pick its own cache
                        // file.
                        val targetFile =
                            File(externalCacheDir, "${System.currentTimeMillis()}.jpg")
                        // The raw bytes are copied first so that decodeBitmap can read a real file
                        // path; the result of _Bitmaps.decodeBitmap(path, 1000, 1000, 70) then
                        // overwrites that same file.
                        _Files.saveToFile(inputStream, targetFile.path)
                        descriptor.close()
                        _Files.saveToFile(
                            _Bitmaps.decodeBitmap(
                                targetFile.path,
                                1000,
                                1000,
                                70
                            ),
                            targetFile.path
                        )
                        path = targetFile.path
                    } else {
                        // Other content URIs are resolved to a filesystem path by
                        // _Files.getUriPath, then decoded straight into a new cache file with no
                        // raw copy.
                        val filePath = _Files.getUriPath(this, list[0])
                        val targetFile =
                            File(externalCacheDir, "${System.currentTimeMillis()}.jpg")
                        _Files.saveToFile(
                            _Bitmaps.decodeBitmap(
                                filePath, 1000, 1000, 70
                            ), targetFile.path
                        )
                        path = targetFile.path
                    }
                }
                // Starts the upload; its listener chains on to updateData with the returned
                // filePath.
                uploadData._refreshData(File(path))
            } else if (requestCode == REQUEST_MODIFY) {
                // The nickname was edited in ModifyNameActivity, so it is reread from
                // UserInfoManger instead of taken from the result intent.
                setResult(Activity.RESULT_OK)
                tv_nickName.text = UserInfoManger.user?.name
            }
        }


    }

}
