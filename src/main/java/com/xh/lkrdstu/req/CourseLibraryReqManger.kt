/*
 * Wraps four GET requests for the student course library: subject categories, course detail, the
 * user's own paged courses and recommendations. Each method builds a URL from a
 * CourseRequestInterface template, logs it, and sends it through
 * HttpBusinessBaseReq.baseHttpBusinessRequest with an inline callback. The school and user ids are
 * read from UserInfoBean at call time, so they must be set before calling. Both callbacks use one
 * rule: only a non-null body with code 200 reaches successInvoke, and everything else ends in
 * failureInvoke with a message string.
 */
package com.xh.lkrdstu.req

import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.CommonResBean
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.log.HLog
import com.xh.common.util.GsonUtil
import com.xh.lkrdstu.base.UserInfoBean
import com.xh.lkrdstu.bean.CourseDetailBean
import com.xh.lkrdstu.bean.CourseLibraryClassifyBean
import com.xh.lkrdstu.bean.CourseLibraryStage
import com.xh.lkrdstu.bean.PageableResult
import com.xh.lkrdstu.bean.RecommendationList
import com.xh.networkclient.HttpRequest
import java.util.HashMap
import java.util.Locale

/**
 * 学生端课程库相关请求封装类
 */
object CourseLibraryReqManger {
    /**
     * Every HLog call in the object uses this tag, so all four requests log under one name.
     */
    const val TAG = "CourseLibraryReqManger"

    /**
     * 获取课程库科目分类列表
     */
    fun getCourseLibraryClassifyList(
        schoolId: String? = UserInfoBean.mSchoolId,
        successInvoke: (List<CourseLibraryStage>?) -> Unit,
        failureInvoke: (String) -> Unit
    ) {
        var url = CourseRequestInterface.GET_COURSE_LIBRARY_CATEGORY_LIST
        // A null schoolId becomes the text "null" in the string template, so the query reads
        // ?schoolId=null instead of leaving the parameter out.
        url += "?schoolId=${schoolId}"

        HLog.d(TAG, "获取课程库科目分类列表 请求url=${url}")
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
            HttpRequest.RequestMethod.GET,
            url,
            null,
            object : BaseRequestCallBack<CommonResBean<CourseLibraryClassifyBean>>() {
                override fun successCallBack(resBean: CommonResBean<CourseLibraryClassifyBean>?) {
                    HLog.d(TAG, "获取课程库科目分类列表 successCallBack: resBean=${resBean}")
                    // A reply can arrive here and still fail, because a null body or any code
                    // other than 200 is sent to failureInvoke even though the transport succeeded.
                    if (resBean != null && resBean.code == 200) {
                        // Only the stageList is passed on, and a null data yields null to
                        // successInvoke rather than a failure.
                        successInvoke.invoke(resBean.data?.stageList)
                    } else {
                        logPrint("获取课程库科目分类列表", resBean?.code, resBean?.msg)
                        // toString on a nullable value returns "null", so a null body or null msg
                        // reaches the caller as the string "null".
                        failureInvoke.invoke(resBean?.msg.toString())
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    logPrint("获取课程库科目分类列表", code, msg)
                    // Transport failures map a null msg to an empty string, unlike the body-level
                    // branch above, which passes "null".
                    failureInvoke.invoke(msg ?: "")
                }
            })
    }

    /**
     * 查询发布的课程详情
     */
    fun getCourseLibraryCourseDetail(
        courseNo: String?,
        successInvoke: (CourseDetailBean) -> Unit,
        failureInvoke: (String) -> Unit
    ) {
        // The single %s in the detail template takes courseNo, so "C100" gives
        // /course/api/v1/share/courseNo/C100 and a null courseNo gives .../courseNo/null.
        val url = String.format(
            Locale.getDefault(),
            CourseRequestInterface.GET_COURSE_LIBRARY_COURSE_DETAIL,
            courseNo
        )

        HLog.d(TAG, "查询发布的课程详情 请求url=${url}")
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
            HttpRequest.RequestMethod.GET,
            url,
            null,
            object : BaseRequestCallBack<CommonResBean<CourseDetailBean>>() {
                override fun successCallBack(resBean: CommonResBean<CourseDetailBean>?) {
                    HLog.d(TAG, "查询发布的课程详情 successCallBack: resBean=${resBean}")
                    if (resBean != null && resBean.code == 200) {
                        successInvoke.invoke(resBean.data)
                    } else {
                        logPrint("查询发布的课程详情", resBean?.code, resBean?.msg)
                        failureInvoke.invoke(resBean?.msg.toString())
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    logPrint("查询发布的课程详情", code, msg)
                    failureInvoke.invoke(msg ?: "")
                }
            })
    }

    /**
     * 分页查询我的课程库
     */
    fun getCourseLibraryMyCourse(
        page: Int,
        stages: Int?,
        subjects: Int?,
        classify: Int?,
        keywords: String? = null,
        size: Int? = 20,
        successInvoke: (PageableResult) -> Unit,
        failureInvoke: (String) -> Unit
    ) {
        // The query fields go in this map as the params argument of the request, while only the
        // user id goes into the path.
        val params = HashMap<String, Any?>()
        // classify is wrapped as a one-element list of key/value maps and then turned into JSON,
        // so classify = 3 becomes a list holding key "classify" and value "3". When classify is
        // null, no propertyJson entry is added.
        if (classify != null) {
            val item = HashMap<String, String>()
            item["key"] = "classify"
            item["value"] = classify.toString()
            val list = arrayListOf<HashMap<String, String>>()
            list.add(item)
            params["propertyJson"] = GsonUtil.toJsonStr(list)
        }
        // page is sent as an Int and the other fields as strings. A missing stage, subject or
        // keyword is sent as an empty string, and size defaults to 20.
        params["schoolId"] = UserInfoBean.mSchoolId.toString()
        params["page"] = page
        // An explicit null size skips the default and is sent as the text "null".
        params["size"] = size.toString()
        params["subjects"] = (subjects ?: "").toString()
        params["stages"] = (stages ?: "").toString()
        params["keywords"] = (keywords ?: "")
        val url = String.format(
            Locale.getDefault(),
            CourseRequestInterface.GET_COURSE_LIBRARY_MY_COURSE,
            UserInfoBean.mUserId
        )
        HLog.d(TAG, "分页查询我的课程库 请求url=${url}")
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
            HttpRequest.RequestMethod.GET,
            url,
            params,
            object : BaseRequestCallBack<CommonResBean<PageableResult>>() {
                override fun successCallBack(resBean: CommonResBean<PageableResult>?) {
                    HLog.d(TAG, "分页查询我的课程库 successCallBack: resBean=${resBean}")
                    if (resBean != null && resBean.code == 200) {
                        successInvoke.invoke(resBean.data)
                    } else {
                        logPrint("分页查询我的课程库", resBean?.code, resBean?.msg)
                        failureInvoke.invoke(resBean?.msg.toString())
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    logPrint("分页查询我的课程库", code, msg)
                    failureInvoke.invoke(msg ?: "")
                }
            })
    }

    /**
     * 获取推荐列表
     */
    fun getRecommendationList(
        limit: Int,
        successInvoke: (RecommendationList) -> Unit,
        failureInvoke: (String) -> Unit
    ) {
        // The user id fills the path, and the query is appended after formatting, so limit = 10
        // gives .../material/like/search/userId/<id>?limit=10&role=student, with role always set
        // to student.
        val url = String.format(
            Locale.getDefault(),
            CourseRequestInterface.GET_RECOMMENDATION_LIST,
            UserInfoBean.mUserId
        ) + "?limit=$limit&role=student"
        HLog.d(TAG, "获取推荐列表 请求url=${url}")
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
            HttpRequest.RequestMethod.GET,
            url,
            null,
            object : BaseRequestCallBack<CommonResBean<RecommendationList>>() {
                override fun successCallBack(resBean: CommonResBean<RecommendationList>?) {
                    HLog.d(TAG, "获取推荐列表 successCallBack: resBean=${resBean}")
                    if (resBean != null && resBean.code == 200) {
                        successInvoke.invoke(resBean.data)
                    } else {
                        logPrint("获取推荐列表", resBean?.code, resBean?.msg)
                        failureInvoke.invoke(resBean?.msg.toString())
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    logPrint("获取推荐列表", code, msg)
                    failureInvoke.invoke(msg ?: "")
                }
            })
    }
}
