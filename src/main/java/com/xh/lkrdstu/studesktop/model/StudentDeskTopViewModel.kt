/*
 * Fetches and reports lesson state for the student desk view; each call is a single request to a
 * user-scoped endpoint built from UserInfoBean.mUserId. Both methods send the same
 * schedule-and-lesson request object. One reads the lesson's StuSingleLessonInfo and the other
 * records that study has started, and each passes its result to the caller's required callbacks.
 */
package com.xh.lkrdstu.studesktop.model

import androidx.lifecycle.ViewModel

import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.lkrdstu.base.HttpRequestResources
import com.xh.lkrdstu.base.UserInfoBean
import com.xh.lkrdstu.studesktop.bean.ReportStartStudyReq
import com.xh.lkrdstu.studesktop.bean.StuSingleLessonInfo
import com.xh.networkclient.HttpRequest

class StudentDeskTopViewModel : ViewModel() {
    
    fun getLessonDetailInfo(scheduleId: Long, lessonId: Long, callback: (stuSingleLessonInfo: StuSingleLessonInfo) -> Unit,
        failedCallback: (code: Int, msg: String) -> Unit) {
        val url = String.format(HttpRequestResources.STU_GET_LESSON_DETAIL, UserInfoBean.mUserId)
        val reportStartStudyReq = ReportStartStudyReq(scheduleId, lessonId)
        // The request object is sent with a GET, with schedule and lesson ids identifying which
        // lesson's details to return.
        HttpBusinessBaseReq.baseHttpBusinessRequest(
            "", HttpRequest.RequestMethod.GET, url,
            reportStartStudyReq,
            object : BaseRequestCallBack<StuSingleLessonInfo>() {
                // A success without a body is dropped: neither callback runs, so a caller waiting
                // on one of them gets no signal.
                override fun successCallBack(stuSingleLessonInfo: StuSingleLessonInfo?) {
                    stuSingleLessonInfo?.let { callback(it) }
                }

                override fun failedCallBack(code: Int, msg: String) {
                    failedCallback(code, msg)
                }
            }
        )
    }

    fun reportStartStudy(scheduleId: Long, lessonId: Long, callback: () -> Unit,
                         failedCallback: (code: Int, msg: String) -> Unit) {
        val url = String.format(HttpRequestResources.STU_FIRST_REPORT_START_STUDY, UserInfoBean.mUserId)
        val reportStartStudyReq = ReportStartStudyReq(scheduleId, lessonId)
        // Shows the shared progress dialog before sending, so the pending request is visible to
        // the user.
        CommonDialogHelper.getInstance().showProgress()
        HttpBusinessBaseReq.baseHttpBusinessRequest(
            "", HttpRequest.RequestMethod.POST, url,
            reportStartStudyReq,
            object : BaseRequestCallBack<Any>() {
                // The result is typed Any and discarded; only the fact of success is passed on.
                override fun successCallBack(result: Any?) {
                    callback()
                }

                override fun failedCallBack(code: Int, msg: String) {
                    failedCallback(code, msg)
                }
            }
        )
    }

}
