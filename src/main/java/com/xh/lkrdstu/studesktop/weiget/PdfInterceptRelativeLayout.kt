/*
 * Sits between the PDF view and incoming touches and asks SimpleCommonUtils.filterEvent about each
 * event before any child sees it.
 */
package com.xh.lkrdstu.studesktop.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout
import com.xh.lkrdstu.utils.SimpleCommonUtils

/**
 * PDF 预览的容器：只把 SimpleCommonUtils.filterEvent 保留的触摸事件(按下、移动、抬起、取消、多指及厂商笔事件)
 * 分发给 PDF 视图，其余事件在这里被拦下并消费。
 */
class PdfInterceptRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A true result ends the event here and reports it as handled; a false one goes through
        // normal RelativeLayout dispatch.
        if (SimpleCommonUtils.filterEvent(ev)) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }
}
