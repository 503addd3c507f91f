/*
 * Reports a student's video study activity to the server as POST requests sent to endpoints scoped
 * to the current user. Each public progress method builds a ReportStudyProgressReq holding one
 * kind of measurement and passes it through reportTaskProgress, which fills the user id into the
 * endpoint, logs the request and relays the outcome to optional callbacks. reportPreViewedTime
 * follows the same pattern separately for preview viewing and builds its request from a
 * RecommendationBean. No state is kept between calls, so the methods may be called in any order.
 */
package com.xh.lkrdstu.studesktop.model

import androidx.lifecycle.ViewModel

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

class StuVideoPreviewViewModel : ViewModel() {
    /**
     * Marks the material finished; no callbacks are passed, so the caller never learns whether the
     * report succeeded or failed.
     */
    fun reportTaskFinish(lessonMaterialId: Long) {
        reportTaskProgress(ReportStudyProgressReq(lessonMaterialId, true))
    }

    fun reportViewedTimeAndPlaybackTime(
        lessonMaterialId: Long,
        viewTime: Long,
        playbackTime: String,
        callback: (() -> Unit)? = null,
        failedCallback: ((code: Int, msg: String) -> Unit)? = null
    ) {
        // Only the viewed time and playback position are set by name; every other request field
        // falls back to the request class's defaults.
        reportTaskProgress(
            ReportStudyProgressReq(
                lessonMaterialId = lessonMaterialId,
                viewedTime = viewTime,
                playbackTime = playbackTime
            ), callback, failedCallback
        )
    }

    fun reportViewedProgress(
        lessonMaterialId: Long,
        viewedProgress: String,
        callback: (() -> Unit)? = null,
        failedCallback: ((code: Int, msg: String) -> Unit)? = null
    ) {
        // Sends only the progress string, so this report and the viewed-time report reach the same
        // endpoint as separate requests.
        reportTaskProgress(
            ReportStudyProgressReq(
                lessonMaterialId = lessonMaterialId,
                viewedProgress = viewedProgress
            ), callback, failedCallback
        )
    }

    private fun reportTaskProgress(
        reportStudyProgressReq: ReportStudyProgressReq,
        callback: (() -> Unit)? = null,
        failedCallback: ((code: Int, msg: String) -> Unit)? = null
    ) {
        // UserInfoBean.mUserId is substituted into the endpoint template, so it must already be
        // set before any report is made.
        val url = String.format(HttpRequestResources.STU_STUDY_REPORT_TASK_PROGRESS, UserInfoBean.mUserId)
        Log.d(
            "StuVideoPreviewViewModel", "学生mp4观看相关信息上报： url: $url,入参： $reportStudyProgressReq"
        )
        HttpBusinessBaseReq.baseHttpBusinessRequest(
            "", HttpRequest.RequestMethod.POST, url, reportStudyProgressReq,
            object : BaseRequestCallBack<BaseResBean>() {
                // The response body is ignored; success only triggers the caller's callback when
                // one was supplied.
                override fun successCallBack(baseResBean: BaseResBean?) {
                    callback?.invoke()
                }

                // The server's code and message are passed through unchanged, and nothing happens
                // when no failure callback was given.
                override fun failedCallBack(code: Int, msg: String) {
                    failedCallback?.invoke(code, msg)
                }
            }
        )
    }

    fun reportPreViewedTime(
        recommendationBean: RecommendationBean,
        viewTime: Long,
        callback: (() -> Unit)? = null,
        failedCallback: ((code: Int, msg: String) -> Unit)? = null
    ) {
        // Course, lecture and material numbers are taken from the recommendation in that order,
        // followed by the viewed time.
        val reportPreviewReq = ReportPreviewReq(
            recommendationBean.courseNo, recommendationBean.lectureNo,
            recommendationBean.materialNo, viewTime
        )
        // Uses a separate preview endpoint rather than the task-progress one, with the same user
        // id substitution.
        val url = String.format(HttpRequestResources.STU_PREVIEW_MP4_VIEW_DURATION, UserInfoBean.mUserId)
        Log.d(
            "StuVideoPreviewViewModel", "学生预览mp4相关信息上报： url: $url,入参： $reportPreviewReq"
        )
        HttpBusinessBaseReq.baseHttpBusinessRequest(
            "", HttpRequest.RequestMethod.POST, url, reportPreviewReq,
            object : BaseRequestCallBack<BaseResBean>() {
                override fun successCallBack(baseResBean: BaseResBean?) {
                    HLog.d("StuVideoPreviewViewModel", "mp4相关上报成功")
                    callback?.invoke()
                }

                override fun failedCallBack(code: Int, msg: String) {
                    HLog.d("StuVideoPreviewViewModel", "mp4相关上报失败，code：$code,msg:$msg")
                    failedCallback?.invoke(code, msg)
                }
            }
        )
    }

}
