package com.cq.xlgj.acp.port

/**
 * 权限回调接口
 */
interface IPermissionListener {

    /**
     * 已被授权，参数表示是否默认
     *
     * @param isDefault
     */
    fun onGranted(isDefault: Boolean)

    /**
     * 拒绝授权（取消授权）
     *
     * @param permissions denied permission
     */
    fun onDenied(permissions: Array<out String>)

    /**
     * 权限rationale对话框正按钮（授权）被点击
     */
    fun onPositiveButtonForRationale(requestCode: Int)

    /**
     * 权限rationale对话框负按钮（拒绝）被点击
     */
    fun onNegativeButtonForRationale(requestCode: Int)

    /**
     * 权限对话框负按钮（拒绝）被点击，或授权被拒绝
     */
    fun onNegativeButtonForGranted(requestCode: Int)

    /**
     * 永远不再提示
     */
    fun onNeverAsk()
}
