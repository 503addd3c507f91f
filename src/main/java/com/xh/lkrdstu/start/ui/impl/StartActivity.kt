/*
 * Runs the app's launch sequence. Once all permissions are granted, the presenter checks login,
 * requests the micro service, checks whether viewing is still allowed, and then MainActivity
 * opens. The presenter moves each step on by calling back into afterLoginCheck,
 * requestMicroServiceDone and enterMainPage. If the trial check fails, a dialog offers retry or
 * exit. If the trial has ended, a tip dialog appears, and closing it exits the app.
 */
package com.xh.lkrdstu.start.ui.impl

import android.content.Intent
import android.util.Log
import android.widget.TextView
import com.xh.common.base.BaseActivity
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.util.ExitApp
import com.xh.common.util.PermissionReqManager
import com.xh.lkrdstu.R
import com.xh.lkrdstu.start.presenter.StartPagePresenter
import com.xh.lkrdstu.start.ui.IStartPageView
import com.xh.lkrdstu.studesktop.weiget.AiCourseTrialViewEndTipDialog
import com.xh.lkrdstu.ui.MainActivity

class StartActivity : BaseActivity<IStartPageView, StartPagePresenter>(), IStartPageView {

    private val TAG = "StartActivity"
    private lateinit var tvLog: TextView
    private var isRequestSuccess = false
    /**
     * Set when the permission callback fires. onRestart reads it to ask again after the user comes
     * back without granting.
     */
    private var hasPermissions = false
    /**
     * Keeps MainActivity from opening twice when enterMainPage is reached more than once, since
     * each call posts its own delayed jump.
     */
    private var isJumpSuccess = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_start_layout
    }

    override fun initView() {
        tvLog = generateFindViewById(R.id.tv_log)
        checkAndRequestPermissions()
    }

    private fun checkAndRequestPermissions() {
        PermissionReqManager.checkAllPermission(this) {
            onPermissionsGranted()
        }
    }

    private fun onPermissionsGranted() {
        hasPermissions = true
        presenter.checkLoginStatus()
        //判断登录状态
    }

    override fun initPresenter(): StartPagePresenter {
        return StartPagePresenter()
    }

    override fun afterLoginCheck() {
        presenter.requestMicroService()
    }

    override fun enterMainPage(isSuccess: Boolean) {
        isRequestSuccess = isSuccess
        // The jump runs 200 ms later through the view's message queue. The flag is checked inside
        // the runnable, not before posting.
        tvLog.postDelayed(Runnable {
            Log.d(TAG, "enterMainPage: 获取服务成功了?=" + isSuccess + "，之前跳转了吗？ " + isJumpSuccess);
            if (!isJumpSuccess) {
                val intent = Intent(this, MainActivity::class.java)
                if (this.intent.getExtras() != null) {
                    // Passes the launching intent's "tag" int on to MainActivity, or -1 when the
                    // extras lack that key.
                    intent.putExtra("tag", this.intent.getExtras()!!.getInt("tag", -1))
                }
                startActivity(intent)
                isJumpSuccess = true
                finish()
            }
        }, 200)
    }

    override fun onRestart() {
        super.onRestart()
        if (!hasPermissions) {
            checkAndRequestPermissions()
        }
    }

    override fun requestMicroServiceDone(isSuccess: Boolean) {
        isRequestSuccess = isSuccess
        checkTrialViewEnd()
    }


    //检查学生端查看功能是否已过期
    internal fun checkTrialViewEnd() {
        CommonDialogHelper.getInstance().showProgress()
        // The success callback gets whether viewing is still valid: true enters the main page and
        // false shows the expired tip. The failure callback hides the progress and offers a retry.
        presenter.checkTrialViewEnd({
            if (it) {
                enterMainPage(true)
            } else {
                showTrialViewEndDialog()
            }
        }, { code, msg ->
            CommonDialogHelper.getInstance().hideProgress()
            showRetryDialog(false, msg ?: "获取有效期失败")
        })
    }

    private fun showTrialViewEndDialog() {
        val dialog = AiCourseTrialViewEndTipDialog()
        dialog.setCloseListener {
            finish()
            ExitApp.exitApp()
        }
        dialog.removeAndShowDialog("AiCourseTrialViewEndTipDialog", null)
    }

    /**
     * isSubject picks what the retry button repeats: true requests the micro service again, false
     * repeats the trial check.
     */
    private fun showRetryDialog(isSubject: Boolean, msg: String?) {
        CommonDialogHelper.getInstance()
            .setMsgContent(msg ?: "获取有效期失败")
            .setFirstButtonText("重试")
            .setSecButtonText("退出")
            .setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                override fun firstButtonClick() {
                    // 重试
                    if (isSubject) {
                        presenter.requestMicroService()
                    } else {
                        checkTrialViewEnd()
                    }
                }

                override fun secButtonClick() {
                    // 退出
                    finish()
                    ExitApp.exitApp()
                }
            })
            .show(false)
    }
}
