package com.xh.lkrdstu.base.presenter.impl

import com.xh.common.base.BasePresenter
import com.xh.lkrdstu.base.ui.IYktWebViewView

/**
 * 网页页面的 presenter：页面自己加载网址，这里只持有页面
 */
class YktWebViewPresenter : BasePresenter<IYktWebViewView>()
