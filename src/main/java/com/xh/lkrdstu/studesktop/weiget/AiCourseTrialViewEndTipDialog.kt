/*
 * Shows the trial-ended notice in a fixed-width dialog that only its close button can dismiss;
 * that button dismisses and then runs the stored close listener, if any.
 */
package com.xh.lkrdstu.studesktop.weiget

import android.view.View
import com.xh.common.base.BaseDialogFragment
import com.xh.lkrdstu.R

/**
 * 提示学生端查看功能的试用期已结束；只能通过关闭按钮关闭，关闭时回调 setCloseListener 设置的监听
 */
class AiCourseTrialViewEndTipDialog : BaseDialogFragment() {

    private var closeListener: (() -> Unit)? = null

    fun setCloseListener(listener: () -> Unit) {
        this.closeListener = listener
    }

    override fun getRootViewLayout(): Int {
        return R.layout.dialog_ai_course_trial_view_end_tip
    }

    override fun initView() {
        // Back and outside taps do not close it, so the listener always runs on close.
        isCancelable = false
        // dismissAllowingStateLoss lets the close work even after the host's state has been saved.
        mRootView.findViewById<View>(R.id.btn_trial_view_end_close).setOnClickListener {
            dismissAllowingStateLoss()
            closeListener?.invoke()
        }
    }

    override fun getDialogWidth(): Int {
        // 400 dp at density 1.5 gives a width of 600 px.
        return (DIALOG_WIDTH_DP * resources.displayMetrics.density + 0.5f).toInt()
    }

    companion object {
        private const val DIALOG_WIDTH_DP = 400
    }
}
