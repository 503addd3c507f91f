package com.xh.lkrdstu.req

import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.log.HLog
import com.xh.lkrdstu.studesktop.bean.SourceInfoBean

/**
 * 资源地址请求回调：先关闭 ResourceInfoReqManager 打开的进度框，再回调结果。
 * A success without a body is passed on as a SourceInfoBean with a null url, which the callers
 * treat as an empty url.
 */
class ResourceInfoSourceUrlCallBack(
    private val callback: (SourceInfoBean) -> Unit,
    private val failedCallback: (Int, String) -> Unit
) : BaseRequestCallBack<SourceInfoBean>() {

    override fun successCallBack(sourceInfoBean: SourceInfoBean?) {
        CommonDialogHelper.getInstance().hideProgress()
        HLog.d(TAG, "获取资源地址成功: $sourceInfoBean")
        callback.invoke(sourceInfoBean ?: SourceInfoBean(null))
    }

    override fun failedCallBack(code: Int, msg: String?) {
        CommonDialogHelper.getInstance().hideProgress()
        HLog.d(TAG, "获取资源地址失败: code=$code msg=$msg")
        failedCallback.invoke(code, msg ?: "")
    }

    companion object {
        private const val TAG = "ResourceInfoSourceUrlCallBack"
    }
}
