/*
 * Checks two app-distribution services for a build newer than the installed app and offers to
 * download and install it. Each check runs its optional delay and its requests in a _Subscribes
 * doInBackground and handles the result in onComplete. onComplete shows a prompt on
 * SystemExitManager's last activity, but only if that activity exists and is not finishing.
 * Choosing download leads to downloadApk, which shows a progress dialog, saves the APK under the
 * public Downloads folder and starts the installer. The progress dialog's visibility also serves
 * as the download's cancel signal.
 */
package com.selsaza.core.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.selsaza.core.R;
import com.selsaza.core.ZsxApplicationManager;
import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.helper._Subscribes;
import com.selsaza.core.network.Request;
import com.selsaza.core.network.Response;
import com.selsaza.core.network._HttpException;
import com.selsaza.core.utils._Intents;
import com.selsaza.core.utils._Requests;
import com.selsaza.core.utils._Strings;
import com.selsaza.core.utils._Systems;
import com.selsaza.core.utils._Toast;
import com.selsaza.core.widget._AlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateManager {

    /**
     * Overload that uses the built-in token. delayTime is in milliseconds, as passed to
     * Thread.sleep, and zero or less means no wait.
     */
    public static void checkFirUpdate(int delayTime){
        String firApiToken = "YOUR_FIR_API_TOKEN";
        checkFirUpdate(firApiToken, delayTime);
    }

    /**
     * Fetches the latest record for this package name and shows a dialog when that build is at
     * least as recent as the installed update. A null or failed response shows nothing.
     */
    public static void checkFirUpdate(final String api_token, final int delayTime){
        _Subscribes.subscribe(new _Subscribes.Subscriber<Response>(){
            public Response doInBackground() throws Exception {
                if(delayTime > 0) Thread.sleep(delayTime);
                Map<String, Object> requestParam = new HashMap<>();
                requestParam.put("api_token", api_token);
                requestParam.put("type", "android");
                //type: iOS或者android，必选
                //api_token: 开发者账号的api token
                Request request = Request.create()
                        .setUrl("https://api.fir.im/apps/latest/" + ZsxApplicationManager.getApplication().getPackageName())
                        .setBody(requestParam)
                        .setMethod("GET")
                        .build();
                return _Requests.request(request);
            }

            @Override
            public void onComplete(Response response) {
                if(response == null) return;
                if (response.isSuccess) {
                    try {
                        JSONObject result = new JSONObject(response.body);
                        long updateTimeSeconds = result.getLong("updated_at");
                        // The last update time is divided by 1000 with integer division, so 5999
                        // becomes 5. An updated_at of 5 or more then shows the dialog, which means
                        // a build of equal time still triggers it.
                        if(_Systems.getAppLastUpdateTime()/1000 <= updateTimeSeconds) {
                            String name = result.getString("name");
                            // The message combines versionShort, the binary's fsize turned into a
                            // readable size, and the changelog passed through _Strings.valueOf.
                            String message = String.format("VersionName:%s\n文件大小:%s\n\n%s", result.getString("versionShort"),
                                    _Strings.toFileSize(result.getJSONObject("binary").getInt("fsize")),
                                    _Strings.valueOf(result.getString("changelog")));
                            //直接安装
                            final String downloadUrl = result.getString("install_url");
                            //浏览器打开
                            final String updateUrl = result.getString("update_url");

                            // The response can arrive after the user has left. A dialog needs an
                            // activity that exists and is not finishing, so otherwise the prompt
                            // is dropped.
                            if(SystemExitManager.getLastActivity() == null || SystemExitManager.getLastActivity().isFinishing()) return;
                            // Back and outside taps are disabled, so the user must pick download,
                            // browser or close. Close has no listener and simply dismisses.
                            new AlertDialog.Builder(SystemExitManager.getLastActivity())
                                    .setTitle(name)
                                    .setCancelable(false)
                                    .setMessage(message)
                                    .setPositiveButton("去下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The last activity is looked up again at click time,
                                            // and this download is always cancellable.
                                            downloadApk(SystemExitManager.getLastActivity(), downloadUrl, true);
                                        }
                                    })
                                    .setNeutralButton("浏览器打开", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SystemExitManager.getLastActivity().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(updateUrl)));
                                        }
                                    })
                                    .setNegativeButton("关闭",  null)
                                    .create().show();

                        }
                    } catch (JSONException exception) {
                        // Malformed or incomplete JSON is only logged, and only when LogUtil.DEBUG
                        // is on. The user sees nothing.
                        if (LogUtil.DEBUG) {
                            LogUtil.e(exception);
                        }
                    }
                }
            }
        });

    }

    /**
     * Overload with the built-in API key. isCancelable decides whether both the prompt and the
     * download can be dismissed.
     */
    public static void checkPgyerUpdate(int delayTime, boolean isCancelable){
        String _api_key = "YOUR_PGYER_API_KEY";
        checkPgyerUpdate(_api_key, delayTime, isCancelable);
    }

    /**
     * Makes two requests in sequence. It first lists every app in the account and takes the appKey
     * of the first entry whose buildIdentifier equals this package name. It then asks for that
     * app's details.
     */
    public static void checkPgyerUpdate(final String _api_key, final int delayTime, final boolean isCancelable){

        final String packageName = ZsxApplicationManager.getApplication().getPackageName();

        _Subscribes.subscribe(new _Subscribes.Subscriber<Response>(){
            public Response doInBackground() throws Exception {
                if(delayTime > 0) Thread.sleep(delayTime);

                //获取账户中的所有app列表
                Map<String, Object> requestParam = new HashMap<>();
                requestParam.put("_api_key", _api_key);
                Request request = Request.create()
                        .setUrl("https://www.pgyer.com/apiv2/app/listMy")
                        .setBody(requestParam)
                        .setMethod("POST")
                        .build();
                Response listResponse = _Requests.request(request);
                // Returning null makes onComplete do nothing. A failed list request, a non-zero
                // code or an unlisted package therefore ends the check quietly.
                if(!listResponse.isSuccess) return null;
                JSONObject listResult = new JSONObject(listResponse.body);
                if (listResult.getInt("code") != 0) return null;
                //从列表中查找是否有此APP
                String appKey = null;
                JSONArray dataArray = listResult.getJSONObject("data").getJSONArray("list");
                for(int i=0;i<dataArray.length();i++){
                    JSONObject tempObject = dataArray.getJSONObject(i);
                    if(packageName.equals(tempObject.getString("buildIdentifier"))){
                        appKey = tempObject.getString("appKey");
                        break;
                    }
                }
                if(appKey == null) return null;

                //获取APP信息
                requestParam.clear();
                // The parameter map is reused, so it is cleared first and the key is put back
                // along with appKey.
                requestParam.put("_api_key", _api_key);
                requestParam.put("appKey", appKey);
                request = Request.create()
                        .setUrl("https://www.pgyer.com/apiv2/app/check")
                        .setBody(requestParam)
                        .setMethod("POST")
                        .build();
                return _Requests.request(request);
            }

            @Override
            public void onComplete(Response infoResult) {
                if(infoResult == null) return;
                if (infoResult.isSuccess) {
                    try {
                        JSONObject result = new JSONObject(infoResult.body);
                        if (result.getInt("code") == 0) {
                            // buildVersionNo is parsed as an integer and must be strictly greater
                            // than the installed versionCode. For example, 12 against 11 shows the
                            // prompt, while 11 against 11 returns. A non-numeric value throws and
                            // is caught below.
                            JSONObject data = result.getJSONObject("data");
                            //与当前版本比较，如果更新了则提示下载
                            if(Integer.parseInt(data.getString("buildVersionNo")) <= _Systems.getAppVersionCode(ZsxApplicationManager.getApplication())) return;

                            String download = data.getString("downloadURL");
                            if(SystemExitManager.getLastActivity() == null || SystemExitManager.getLastActivity().isFinishing()) return;
                            showSimpleUpdateDialog(SystemExitManager.getLastActivity(), download,
                                    String.format("version:%s\n\n%s", data.getString("buildVersion"), _Strings.valueOf(data.getString("buildUpdateDescription")))
                                    , isCancelable);
                        }
                    } catch (Exception exception) {
                        // This catch takes any Exception, including that parse, and logs it only
                        // when debugging is on.
                        if (LogUtil.DEBUG) {
                            LogUtil.e(exception);
                        }
                    }
                }
            }
        });

    }

    /**
     * The dialog itself can never be dismissed by back or outside taps. isCancelable only adds a
     * cancel button and lets the download button close the prompt.
     */
    public static void showSimpleUpdateDialog(final Activity activity, final String downloadUrl, String message, final boolean isCancelable) {
        _AlertDialog.Builder builder = new _AlertDialog.Builder(activity);
        builder.setTitle(_Systems.getApplicationName(activity))
                .setMessage(message)
                .setCancelable(false)
                .setOkButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(activity, downloadUrl, isCancelable);
                        // When not cancellable, the prompt stays open after the download starts,
                        // so the user cannot get past it.
                        if(isCancelable) dialog.dismiss();
                    }
                });
        if (isCancelable) {
            builder.setCancelTextColor(activity.getResources().getColor(R.color.lib_font_gray));
            builder.setCancelButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }

    /**
     * Shows a progress dialog on a 0 to 100 scale, downloads url in the background and hands the
     * saved path to _Intents.startInstallAPK. It does nothing if the activity is already
     * finishing.
     */
    public static void downloadApk(final Activity activity, final String url, boolean isCancelable) {
        if (activity.isFinishing()) return;
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载...");
        progressDialog.setMax(100);
        progressDialog.setCancelable(isCancelable);//是否允许返回键取消
        progressDialog.setCanceledOnTouchOutside(false);
        // Only a cancellable download gets a cancel button. Dismissing the dialog is what stops
        // the transfer, through isCanceled below.
        if (isCancelable) {
            progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // The dialog must be showing before the download starts. isCanceled reports true whenever
        // it is not showing, which would stop the transfer at once.
        progressDialog.show();

        _Subscribes.subscribe(new _Subscribes.Subscriber<String>(){
            @Override
            public String doInBackground() throws Exception {
                // The file name is the URL's hashCode plus .apk, so a hash of -42 gives -42.apk.
                // The same URL always maps to the same path.
                File destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), url.hashCode() + ".apk");

                Response installResult = _Requests.downloadFile(Request.create()
                        .setUrl(url)
                        .setMethod("DOWNLOAD")
                        .setDownloadCacheTime(2 * 60 * 1000)//两分钟内不重复下载
                        .setFile(destinationFile.getPath())
                        .setProgressListener(new Request.OnProgressListener() {
                            @Override
                            public void onProgress(final int progress, int requestedSize, final int totalSize) {

                                // Dialog updates are posted with runOnUiThread. They are skipped
                                // once the activity is finishing or the dialog is no longer
                                // showing.
                                if (!activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (progressDialog.isShowing()) {
                                                // A total size of 0 gives no fraction to show, so
                                                // the bar turns indeterminate and hides its percent
                                                // and number text. Otherwise progress is set
                                                // directly against the max of 100.
                                                if (totalSize == 0) {
                                                    progressDialog.setProgressPercentFormat(null);
                                                    progressDialog.setProgressNumberFormat(null);
                                                    progressDialog.setIndeterminate(true);
                                                } else {
                                                    progressDialog.setProgress(progress);
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public boolean isCanceled() {
                                // Dismissing the dialog, whether by the cancel button or the back
                                // key, is the cancel signal for the download.
                                return !progressDialog.isShowing();
                            }
                        }).build());
                // A failed download becomes a _HttpException carrying the status code, which
                // routes it to onError instead of onComplete.
                if(!installResult.isSuccess)  throw new _HttpException(installResult.code, "数据状态错误:" + installResult.code);
                return destinationFile.getPath();
            }

            @Override
            public void onError(Throwable e) {
                // A full-disk error, recognised by its message text, gets a short toast. Any other
                // error shows its raw message.
                if (_Strings.valueOf(e.getMessage()).contains("write failed: ENOSPC (No space left on device)")) {
                    _Toast._show("磁盘空间不足");
                } else {
                    _Toast._show(e.getMessage());
                }

                // From API 23 on, a permission-denied message dismisses the dialog and requests
                // write access to external storage, unless the activity is finishing. Every other
                // error only dismisses the dialog.
                if (Build.VERSION.SDK_INT >= 23 && _Strings.valueOf(e.getMessage()).contains("(Permission denied)")) {
                    progressDialog.dismiss();
                    if(activity.isFinishing()) return;
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 7692);
                } else {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onComplete(String destinationFilePath) {
                progressDialog.dismiss();
                _Intents.startInstallAPK(activity, destinationFilePath);
            }
        });
    }

}
