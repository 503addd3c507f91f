/*
 * Reports student activity to the server with two POST requests, each sent to a path formatted
 * with the current user id. The preview report builds its body from a recommendation's course,
 * lecture and material numbers and handles the reply inline. The task progress report posts the
 * caller's request object and hands the reply to ReportTaskProgressCallBack.
 */
package com.xh.lkrdstu.req

import com.xh.common.base.BaseResBean
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.log.HLog
import com.xh.common.log.Log
import com.xh.lkrdstu.base.HttpRequestResources
import com.xh.lkrdstu.base.UserInfoBean
import com.xh.lkrdstu.bean.RecommendationBean
import com.xh.lkrdstu.studesktop.bean.ReportPreviewReq
import com.xh.lkrdstu.studesktop.bean.ReportStudyProgressReq
import com.xh.networkclient.HttpRequest

/**
 * Description : 任务进度请求管理类
 */
object TaskProgressReqManager {
    /**
     * 预览mp4资源
     * @param recommendationBean 推荐项目实体类
     * @param callback 成功回调函数
     * @param failedCallback 失败回调函数
     */
    fun reportPreViewed(
        recommendationBean: RecommendationBean,
        callback: (() -> Unit)? = null,
        failedCallback: ((Int, String) -> Unit)? = null
    ) {
        // Field order follows ReportPreviewReq's constructor: course number, then lecture number,
        // then material number.
        val param = ReportPreviewReq(
            recommendationBean.courseNo,
            recommendationBean.lectureNo,
            recommendationBean.materialNo
        )
        val url = String.format(
            HttpRequestResources.STU_PREVIEW_MATERIAL,
            UserInfoBean.mUserId
        )
        // These log lines use the tag StuVideoPreviewViewModel rather than this object's name, so
        // they show up under that tag.
        Log.d(
            "StuVideoPreviewViewModel",
            "学生预览mp4相关信息上报： url: ${url},入参： ${param}"
        )
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
            HttpRequest.RequestMethod.POST,
            url,
            param,
            object : BaseRequestCallBack<BaseResBean>() {
                // Any reply that reaches successCallBack counts as success, because no response
                // code is checked here.
                override fun successCallBack(resBean: BaseResBean?) {
                    HLog.d("StuVideoPreviewViewModel", "mp4相关上报成功")
                    // Both callbacks are optional, so a caller that passes neither sends the
                    // report and ignores the outcome.
                    callback?.invoke()
                }

                override fun failedCallBack(code: Int, msg: String) {
                    HLog.d("StuVideoPreviewViewModel", "mp4相关上报失败，code：${code},msg:${msg}")
                    failedCallback?.invoke(code,msg)
                }
            })
    }

    /**
     * 上报当前任务进度
     */
    fun reportTaskProgress(
        reportStudyProgressReq: ReportStudyProgressReq,
        callback: () -> Unit,
        failedCallback: (Int, String)-> Unit
    ) {
        // Unlike the preview report, this path logs nothing and requires both callbacks.
        val url = String.format(
            HttpRequestResources.STU_STUDY_REPORT_TASK_PROGRESS,
            UserInfoBean.mUserId
        )
        HttpBusinessBaseReq.baseHttpBusinessRequest(
            "",
            HttpRequest.RequestMethod.POST,
            url,
            reportStudyProgressReq,
            ReportTaskProgressCallBack(callback,failedCallback)
        )
    }

}
