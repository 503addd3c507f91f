/*
 * Wraps the student schedule endpoints behind callback functions. Each public method fills a
 * CourseRequestInterface URL template with UserInfoBean.mUserId, logs the request and sends it
 * through HttpBusinessBaseReq.baseHttpBusinessRequest with an anonymous BaseRequestCallBack. A
 * reply counts as success only when it is non-null with code 200, and successInvoke then gets its
 * data (the move call passes none). Other replies and transport failures are logged through
 * logPrint and passed to failureInvoke. The ongoing and history lists both go through
 * requestScheduleList, which unwraps a SchedulePage, and only the subject list can show a progress
 * dialog.
 */
package com.xh.lkrdstu.req

import com.xh.common.base.BaseResBean
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.CommonResBean
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.log.HLog
import com.xh.lkrdstu.base.UserInfoBean
import com.xh.lkrdstu.bean.CourseInfo
import com.xh.lkrdstu.bean.MoveCourseToHistoryReqBean
import com.xh.lkrdstu.bean.ScheduleInfoDTO
import com.xh.lkrdstu.bean.StudentScheduleRequest
import com.xh.lkrdstu.bean.SubjectInfoDTO
import com.xh.networkclient.HttpRequest
import java.util.HashMap
import java.util.Locale

/**
 * 学生端课程表相关请求封装类
 */
object MyScheduleReqManager {
    /**
     * Used only for the debug logs; logPrint logs errors under its own "ReqManager" tag, so
     * failures and request traces appear under different tags.
     */
    const val TAG = "MyScheduleReqManager"

    /**
     * 自建课状态：scheduleId 为学生已加入课表时的课表id，未加入时为 null。
     * It is kept as a String because the caller stores it in a View tag read back as String.
     */
    data class SelfScheduleStatus(
        val scheduleId: String?
    )

    /** 课表分页结果 */
    data class SchedulePage(
        val content: MutableList<ScheduleInfoDTO>?
    )

    /**
     * 获取学生课程科目列表
     * @param showProgress 请求期间是否显示进度框
     */
    fun getStudentCourseSubjectList(
        showProgress: Boolean,
        successInvoke: (List<SubjectInfoDTO>?) -> Unit,
        failureInvoke: (String) -> Unit
    ) {
        /**
         * mUserId is read at the moment of the call, so the URL carries whatever value it holds
         * then.
         */
        val url = String.format(
            Locale.getDefault(),
            CourseRequestInterface.GET_STUDENT_COURSE_SUBJECT_LIST,
            UserInfoBean.mUserId
        )
        HLog.d(TAG, "获取学生课程科目列表 请求url=${url}")
        /**
         * The dialog is shown before sending and hidden again in both successCallBack and
         * failedCallBack; both hide calls are needed, or the dialog stays up after that path.
         */
        if (showProgress) {
            CommonDialogHelper.getInstance().showProgress()
        }
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
            HttpRequest.RequestMethod.GET,
            url,
            null,
            object : BaseRequestCallBack<CommonResBean<List<SubjectInfoDTO>>>() {
                override fun successCallBack(resBean: CommonResBean<List<SubjectInfoDTO>>?) {
                    HLog.d(TAG, "获取学生课程科目列表 successCallBack: resBean=${resBean}")
                    if (showProgress) {
                        CommonDialogHelper.getInstance().hideProgress()
                    }
                    // A non-null body with any code other than 200 is treated as a failure.
                    // resBean?.msg.toString() yields the text "null" when the body or its msg is
                    // missing, while failedCallBack passes an empty string for a null msg.
                    if (resBean != null && resBean.code == 200) {
                        successInvoke.invoke(resBean.data)
                    } else {
                        logPrint("获取学生课程科目列表", resBean?.code, resBean?.msg)
                        failureInvoke.invoke(resBean?.msg.toString())
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    if (showProgress) {
                        CommonDialogHelper.getInstance().hideProgress()
                    }
                    logPrint("获取学生课程科目列表", code, msg)
                    // Transport-level failures carry their own code and message; only the message
                    // reaches the caller.
                    failureInvoke.invoke(msg ?: "")
                }
            })
    }

    /**
     * 分页获取学生正在上的课程列表
     * @param subjectId 科目id，null 表示全部科目
     * @param page 页码，从 0 开始
     * @param size 每页条数
     */
    fun getStudentOngoingCourseList(
        subjectId: String?,
        page: Int,
        size: Int,
        successInvoke: (MutableList<ScheduleInfoDTO>?) -> Unit,
        failureInvoke: (String) -> Unit
    ) {
        val url = String.format(
            Locale.getDefault(),
            CourseRequestInterface.GET_STUDENT_ONGOING_COURSE_LIST,
            UserInfoBean.mUserId
        )
        val params = HashMap<String, Any?>()
        // Without a subject the parameter is left out, which asks for every subject.
        if (!subjectId.isNullOrEmpty()) {
            params["subjectId"] = subjectId
        }
        params["page"] = page
        params["size"] = size
        // The log name is passed along so that requestScheduleList's logs and logPrint entries say
        // which of the two lists was asked for.
        requestScheduleList("获取学生正在上的课程列表", url, params, successInvoke, failureInvoke)
    }

    /**
     * 分页获取学生历史课程列表
     * @param page 页码，从 0 开始
     * @param size 每页条数
     */
    fun getStudentHistoryCourseList(
        page: Int,
        size: Int,
        successInvoke: (MutableList<ScheduleInfoDTO>?) -> Unit,
        failureInvoke: (String) -> Unit
    ) {
        val url = String.format(
            Locale.getDefault(),
            CourseRequestInterface.GET_STUDENT_HISTORY_COURSE_LIST,
            UserInfoBean.mUserId
        )
        val params = HashMap<String, Any?>()
        params["page"] = page
        params["size"] = size
        requestScheduleList("获取学生历史课程列表", url, params, successInvoke, failureInvoke)
    }

    /**
     * Shared by the two schedule lists: data is a page object holding that page's list under
     * "content".
     */
    private fun requestScheduleList(
        name: String,
        url: String,
        params: HashMap<String, Any?>,
        successInvoke: (MutableList<ScheduleInfoDTO>?) -> Unit,
        failureInvoke: (String) -> Unit
    ) {
        HLog.d(TAG, "$name 请求url=${url} params=${params}")
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
            HttpRequest.RequestMethod.GET,
            url,
            params,
            object : BaseRequestCallBack<CommonResBean<SchedulePage>>() {
                // Unlike the subject list, this path shows and hides no progress dialog.
                override fun successCallBack(resBean: CommonResBean<SchedulePage>?) {
                    HLog.d(TAG, "$name successCallBack: resBean=${resBean}")
                    if (resBean != null && resBean.code == 200) {
                        successInvoke.invoke(resBean.data?.content)
                    } else {
                        logPrint(name, resBean?.code, resBean?.msg)
                        failureInvoke.invoke(resBean?.msg.toString())
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    logPrint(name, code, msg)
                    failureInvoke.invoke(msg ?: "")
                }
            })
    }

    /**
     * 查询学生正在上课程详情。failureInvoke gets the server's code, e.g. 107000400 when the course
     * has been deleted.
     */
    fun getStudentOngoingCourseDetail(
        scheduleId: Long?,
        successInvoke: (CourseInfo?) -> Unit,
        failureInvoke: (Int, String) -> Unit
    ) {
        // The user id fills the first %s and the schedule id the second.
        val url = String.format(
            Locale.getDefault(),
            CourseRequestInterface.GET_STUDENT_ONGOING_COURSE_DETAIL,
            UserInfoBean.mUserId,
            scheduleId
        )
        // A null scheduleId is not rejected: String.format writes it into the URL as the text
        // "null".
        HLog.d(TAG, "查询学生正在上课程详情 请求url=${url}")
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
            HttpRequest.RequestMethod.GET,
            url,
            null,
            object : BaseRequestCallBack<CommonResBean<CourseInfo>>() {
                override fun successCallBack(resBean: CommonResBean<CourseInfo>?) {
                    HLog.d(TAG, "查询学生正在上课程详情 successCallBack: resBean=${resBean}")
                    if (resBean != null && resBean.code == 200) {
                        successInvoke.invoke(resBean.data)
                    } else {
                        logPrint("查询学生正在上课程详情", resBean?.code, resBean?.msg)
                        // Server-side failures pass the reply's code so callers can branch on
                        // values such as 107000400; a null body yields -1.
                        failureInvoke.invoke(resBean?.code ?: -1, resBean?.msg.toString())
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    logPrint("查询学生正在上课程详情", code, msg)
                    // Transport failures forward the callback's own code into the same
                    // failureInvoke.
                    failureInvoke.invoke(code, msg ?: "")
                }
            })
    }

    /**
     * 学生将课程移入历史课表(flag 为 true)或从历史课表移回(flag 为 false)
     */
    fun moveScheduleFromHistory(
        reqBean: MoveCourseToHistoryReqBean,
        successInvoke: () -> Unit,
        failureInvoke: (String) -> Unit
    ) {
        val url = String.format(
            Locale.getDefault(),
            CourseRequestInterface.MOVE_STUDENT_COURSE_TO_HISTORY,
            UserInfoBean.mUserId
        )
        HLog.d(TAG, "移入/移出历史课表 请求url=${url} 入参=${reqBean}")
        // POST with reqBean in the slot where the GET calls pass a params map or null; its flag
        // chooses the direction, so one endpoint serves both moves.
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
            HttpRequest.RequestMethod.POST,
            url,
            reqBean,
            object : BaseRequestCallBack<BaseResBean>() {
                override fun successCallBack(resBean: BaseResBean?) {
                    HLog.d(TAG, "移入/移出历史课表 successCallBack: resBean=${resBean}")
                    if (resBean != null && resBean.code == 200) {
                        successInvoke.invoke()
                    } else {
                        logPrint("移入/移出历史课表", resBean?.code, resBean?.msg)
                        failureInvoke.invoke(resBean?.msg.toString())
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    logPrint("移入/移出历史课表", code, msg)
                    failureInvoke.invoke(msg ?: "")
                }
            })
    }

    /**
     * 创建自建课程(把课程库的课程加入课表)，成功后回调新课表，其中 scheduleId 为课表id
     */
    fun saveStudentSelfSchedule(
        request: StudentScheduleRequest,
        successInvoke: (ScheduleInfoDTO?) -> Unit,
        failureInvoke: (String) -> Unit
    ) {
        val url = String.format(
            Locale.getDefault(),
            CourseRequestInterface.SAVE_STUDENT_SELF_SCHEDULE,
            UserInfoBean.mUserId
        )
        HLog.d(TAG, "创建自建课程 请求url=${url} 入参=${request}")
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
            HttpRequest.RequestMethod.POST,
            url,
            request,
            object : BaseRequestCallBack<CommonResBean<ScheduleInfoDTO>>() {
                override fun successCallBack(resBean: CommonResBean<ScheduleInfoDTO>?) {
                    HLog.d(TAG, "创建自建课程 successCallBack: resBean=${resBean}")
                    if (resBean != null && resBean.code == 200) {
                        // A 200 reply may still carry null data, so successInvoke must accept a
                        // null schedule.
                        successInvoke.invoke(resBean.data)
                    } else {
                        logPrint("创建自建课程", resBean?.code, resBean?.msg)
                        failureInvoke.invoke(resBean?.msg.toString())
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    logPrint("创建自建课程", code, msg)
                    failureInvoke.invoke(msg ?: "")
                }
            })
    }

    /**
     * 查询课程库课程的自建课状态：已加入课表时回调的 scheduleId 不为 null
     */
    fun getCourseSelfScheduleStatus(
        courseNo: String?,
        successInvoke: (SelfScheduleStatus?) -> Unit,
        failureInvoke: (String) -> Unit
    ) {
        // The user id fills the first %s and the course number the second.
        val url = String.format(
            Locale.getDefault(),
            CourseRequestInterface.GET_COURSE_SELF_SCHEDULE_STATUS,
            UserInfoBean.mUserId,
            courseNo
        )
        // A null courseNo is written into the URL as the text "null" by String.format.
        HLog.d(TAG, "查询自建课状态 请求url=${url}")
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
            HttpRequest.RequestMethod.GET,
            url,
            null,
            object : BaseRequestCallBack<CommonResBean<SelfScheduleStatus>>() {
                override fun successCallBack(resBean: CommonResBean<SelfScheduleStatus>?) {
                    HLog.d(TAG, "查询自建课状态 successCallBack: resBean=${resBean}")
                    if (resBean != null && resBean.code == 200) {
                        // A 200 reply with null data also reaches successInvoke as null, so
                        // callers handle both a null status and a null scheduleId.
                        successInvoke.invoke(resBean.data)
                    } else {
                        logPrint("查询自建课状态", resBean?.code, resBean?.msg)
                        failureInvoke.invoke(resBean?.msg.toString())
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    logPrint("查询自建课状态", code, msg)
                    failureInvoke.invoke(msg ?: "")
                }
            })
    }
}

/**
 * Logs a failed request under the name of the call; shared by the request managers of this
 * package.
 */
internal fun logPrint(name: String, code: Int?, msg: String?) {
    // code and msg may be null and are then printed as "null"; the message is logged at error
    // level.
    HLog.e("ReqManager", "$name 失败: code=$code msg=$msg")
}
