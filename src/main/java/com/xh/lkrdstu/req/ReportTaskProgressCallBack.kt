package com.xh.lkrdstu.req

import com.xh.common.base.BaseResBean
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.log.HLog

/**
 * 任务进度上报回调。The whole body arrives here, so a body whose code is not 200 goes to
 * failedCallback with the server's code and message.
 */
class ReportTaskProgressCallBack(
    private val callback: () -> Unit,
    private val failedCallback: (Int, String) -> Unit
) : BaseRequestCallBack<BaseResBean>() {

    override fun successCallBack(resBean: BaseResBean?) {
        if (resBean != null && resBean.code != 200) {
            HLog.d(TAG, "任务进度上报失败: code=${resBean.code} msg=${resBean.msg}")
            failedCallback.invoke(resBean.code, resBean.msg ?: "")
            return
        }
        HLog.d(TAG, "任务进度上报成功")
        callback.invoke()
    }

    override fun failedCallBack(code: Int, msg: String?) {
        HLog.d(TAG, "任务进度上报失败: code=$code msg=$msg")
        failedCallback.invoke(code, msg ?: "")
    }

    companion object {
        private const val TAG = "ReportTaskProgressCallBack"
    }
}
