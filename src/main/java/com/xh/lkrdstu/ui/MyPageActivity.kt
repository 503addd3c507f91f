/*
 * Shows the signed-in student's profile page with name, school name, a fixed version label and an
 * avatar. All of it is read once from the shared UserInfoBean when initView runs. The presenter is
 * a plain SimplePresenter with no page-specific work, and a back button placed below the status
 * bar closes the page.
 */
package com.xh.lkrdstu.ui

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.xh.common.base.BaseActivity
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter
import com.xh.common.util.StatusBarUtil
import com.xh.lkrdstu.R
import com.xh.lkrdstu.base.UserInfoBean

class MyPageActivity : BaseActivity<ISimpleView, SimplePresenter>(), ISimpleView {
    /**
     * Bound in initView, so these lateinit views must not be touched before that call.
     */
    private lateinit var studentAvatar: ShapeableImageView
    private lateinit var studentNameTextView: AppCompatTextView
    private lateinit var studentInfoTextView: AppCompatTextView
    private lateinit var versionNumberTextView: AppCompatTextView
    override fun getLayoutResId(): Int {
        return R.layout.activity_my_page;
    }

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    override fun initView() {
        val btnBack = findViewById<AppCompatImageView>(R.id.btn_back)
        // Offsets the back button by the status bar height so the bar does not cover it.
        StatusBarUtil.setMarginWithStatusBarView(btnBack)
        btnBack.setOnClickListener { view: View? -> finish() }

        // 初始化控件
        studentAvatar = findViewById(R.id.studentAvatar)
        studentNameTextView = findViewById(R.id.studentNameTextView)
        studentInfoTextView = findViewById(R.id.studentInfoTextView)
        versionNumberTextView = findViewById(R.id.versionNumberTextView)

        // 设置数据
        studentNameTextView.text = UserInfoBean.userName
        studentInfoTextView.text = UserInfoBean.mSchoolName
        // The version label is a literal and changes only when this line is edited. For the avatar
        // below, a non-empty avatar URL wins. Otherwise an empty user id or an even one such as
        // "8" loads tx_st_1, and an odd one such as "7" (7 rem 2 = 1) loads tx_st_2.
        versionNumberTextView.text = "v1.1.4.20250908"

        // Without an avatar URL, pick a default avatar by user id parity
        Glide.with(this)
            .load(
                if (!TextUtils.isEmpty(UserInfoBean.avatar)) UserInfoBean.avatar
                else if (TextUtils.isEmpty(UserInfoBean.mUserId) || UserInfoBean.mUserId?.toInt()?.rem(2) == 0) R.drawable.tx_st_1
                else R.drawable.tx_st_2
            )
            .into(studentAvatar);

    }
}
