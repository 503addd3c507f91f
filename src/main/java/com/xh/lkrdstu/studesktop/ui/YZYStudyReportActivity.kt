package com.xh.lkrdstu.studesktop.ui

import android.net.Uri
import android.view.View
import com.xh.common.log.HLog
import com.xh.lkrdstu.base.UserInfoBean
import com.xh.lkrdstu.base.ui.impl.BaseWebViewActivity

/**
 * 云作业学情报告页：在网页中打开一份作业的学情报告。
 * Extras: yzy_word_id (作业id), yzy_is_teacher (Boolean), yzy_is_create_by_student (课表类型
 * "STUDENT"/"TEACHER"). The url is the web address BaseWebViewActivity starts from,
 * followed by REPORT_PATH and the work id, the student id and both flags as query parameters.
 */
class YZYStudyReportActivity : BaseWebViewActivity() {

    override fun initWebViewUrl() {
        super.initWebViewUrl()
        val workId = intent?.getStringExtra(EXTRA_WORK_ID) ?: ""
        val isTeacher = intent?.getBooleanExtra(EXTRA_IS_TEACHER, false) ?: false
        val isCreateByStudent = intent?.getStringExtra(EXTRA_IS_CREATE_BY_STUDENT) == "STUDENT"
        webViewUrl = webViewUrl + REPORT_PATH +
                "?workId=" + Uri.encode(workId) +
                "&studentId=" + Uri.encode(UserInfoBean.mUserId ?: "") +
                "&isTeacher=" + isTeacher +
                "&isCreateByStudent=" + isCreateByStudent
        HLog.d(TAG, "学情报告 url=$webViewUrl")
    }

    /**
     * 返回：网页能后退时后退，否则关闭页面
     */
    override fun baseOnClick(v: View) {
        if (webView?.canGoBack() == true) {
            webView.goBack()
        } else {
            finish()
        }
    }

    companion object {
        private const val TAG = "YZYStudyReportActivity"
        const val EXTRA_WORK_ID = "yzy_word_id"
        const val EXTRA_IS_TEACHER = "yzy_is_teacher"
        const val EXTRA_IS_CREATE_BY_STUDENT = "yzy_is_create_by_student"
        const val REPORT_PATH = "/web/yzy/study-report"
    }
}
