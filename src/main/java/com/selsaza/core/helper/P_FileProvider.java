package com.selsaza.core.helper;

import android.support.v4.content.FileProvider;

/**
 * Describe      类描述: FileProvider 子类, 需在 manifest 中以 provider 标签注册
 * <p/>
 * <provider android:name="com.selsaza.core.helper.P_FileProvider"
 * android:authorities="auth"
 * android:grantUriPermissions="true"
 * android:exported="false">
 * <meta-data android:name="android.support.FILE_PROVIDER_PATHS"
 * android:resource="..." />
 * </provider>
 * <p/>
 */

public class P_FileProvider extends FileProvider {
}
