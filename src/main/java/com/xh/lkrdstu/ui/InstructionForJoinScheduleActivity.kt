package com.xh.lkrdstu.ui

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.xh.common.base.BaseActivity
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter
import com.xh.common.util.StatusBarUtil
import com.xh.lkrdstu.R

/**
 * Static page explaining how a course-library course joins the student's schedule.
 */
class InstructionForJoinScheduleActivity : BaseActivity<ISimpleView, SimplePresenter>(), ISimpleView {

    override fun getLayoutResId(): Int {
        return R.layout.activity_instruction_for_join_schedule
    }

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    override fun initView() {
        // The whole title bar moves below the status bar.
        StatusBarUtil.setMarginWithStatusBarView(findViewById(R.id.instruction_title_bar))
        val btnBack = findViewById<AppCompatImageView>(R.id.instruction_btn_back)
        btnBack.setOnClickListener { view: View? -> finish() }
    }
}
