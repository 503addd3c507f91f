/*
 * Runs the start page's checks for a view that drives their order: checkLoginStatus loads the
 * signed-in user into UserInfoBean and answers through afterLoginCheck, requestMicroService looks
 * up the service address and answers through requestMicroServiceDone, and checkTrialViewEnd asks
 * the server whether this student is still valid and answers through its own lambdas.
 * checkTrialViewEnd builds its query from UserInfoBean.mUserId and mSchoolId, so it belongs after
 * a successful checkLoginStatus. Both of checkTrialViewEnd's outcomes close the shared progress
 * dialog before calling back.
 */
package com.xh.lkrdstu.start.presenter

import android.content.Context
import com.xh.common.base.BasePresenter
import com.xh.common.constants.CommonConstant
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.http.BaseRequestCallBack
import com.xh.common.http.CommonResBean
import com.xh.common.http.HttpBusinessBaseReq
import com.xh.common.log.HLog
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.lkrdstu.base.HttpRequestResources
import com.xh.lkrdstu.base.UserInfoBean
import com.xh.lkrdstu.start.ui.IStartPageView
import com.xh.networkclient.HttpRequest
import com.xh.xhcore.common.http.XHMicroServer

/**
 * 启动页 presenter：读取登录用户、获取服务地址、检查学生端有效期
 */
class StartPagePresenter : BasePresenter<IStartPageView>() {

    /**
     * 读取登录用户信息，成功后通知页面继续
     */
    fun checkLoginStatus() {
        // The view may be null or not a Context, so the application context from Utils is the
        // fallback.
        val context = (view as? Context) ?: Utils.getContext()
        if (UserInfoBean.initUserInfo(context)) {
            HLog.d(TAG, "checkLoginStatus: 登录用户 userId=${UserInfoBean.mUserId} schoolId=${UserInfoBean.mSchoolId}")
            view?.afterLoginCheck()
        } else {
            // Without a signed-in user nothing can be requested, so start-up stops here.
            HLog.e(TAG, "checkLoginStatus: 未获取到登录用户")
            ToastUtils.showLong("未获取到登录信息，请先登录")
        }
    }

    /**
     * 获取业务服务地址，地址不为空即成功
     */
    fun requestMicroService() {
        val baseUrl = XHMicroServer.getInstance().getActualIp(CommonConstant.APP_SERVICE_ID)
        HLog.d(TAG, "requestMicroService: baseUrl=$baseUrl")
        // Only a non-null, non-empty address counts as success; the boolean goes straight to the
        // view.
        view?.requestMicroServiceDone(!baseUrl.isNullOrEmpty())
    }

    /**
     * 检查学生端查看功能是否仍在有效期内：ok(true) 有效，ok(false) 已过期；请求失败时 fail(code, msg)。
     * data is the list of valid student ids, which has to hold this user.
     */
    fun checkTrialViewEnd(ok: (Boolean) -> Unit, fail: (Int, String?) -> Unit) {
        // With mUserId "u1" and mSchoolId "s1" the query is "?studentId=u1&schoolId=s1" after the
        // endpoint path.
        val url = HttpRequestResources.STU_APP_CENTER_VALID_STUDENT +
                "?studentId=${UserInfoBean.mUserId}&schoolId=${UserInfoBean.mSchoolId}"
        HLog.d(TAG, "checkTrialViewEnd: url=$url")
        HttpBusinessBaseReq.baseHttpBusinessRequest("",
            HttpRequest.RequestMethod.GET,
            url,
            null,
            object : BaseRequestCallBack<CommonResBean<List<String>>>() {
                override fun successCallBack(resBean: CommonResBean<List<String>>?) {
                    // Both callbacks hide the progress dialog, so it closes whatever the outcome.
                    CommonDialogHelper.getInstance().hideProgress()
                    HLog.d(TAG, "checkTrialViewEnd: resBean=$resBean")
                    // A code of 200 means the check ran; any other code, or no body, is treated as
                    // a failed request, not as expired.
                    if (resBean != null && resBean.code == 200) {
                        // With data ["u1","u2"] and mUserId "u2" this gives ok(true); a null list
                        // or a missing id gives ok(false).
                        ok.invoke(resBean.data?.contains(UserInfoBean.mUserId) == true)
                    } else {
                        // With no body at all the failure is reported as code -1 with a null
                        // message.
                        fail.invoke(resBean?.code ?: -1, resBean?.msg)
                    }
                }

                override fun failedCallBack(code: Int, msg: String?) {
                    CommonDialogHelper.getInstance().hideProgress()
                    HLog.e(TAG, "checkTrialViewEnd: failed code=$code msg=$msg")
                    fail.invoke(code, msg)
                }
            })
    }

    companion object {
        private const val TAG = "StartPagePresenter"
    }
}
