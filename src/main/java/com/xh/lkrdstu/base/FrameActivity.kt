package com.xh.lkrdstu.base

import android.view.WindowManager
import com.xh.common.base.BaseActivity
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter

/**
 * 学习桌面与资料预览页面的基类：使用 SimplePresenter，全屏显示。
 * Subclasses give the layout and call super.initView() first when they override initView.
 */
abstract class FrameActivity : BaseActivity<ISimpleView, SimplePresenter>(), ISimpleView {

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
