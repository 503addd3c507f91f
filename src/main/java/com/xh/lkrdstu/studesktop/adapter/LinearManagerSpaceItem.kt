package com.xh.lkrdstu.studesktop.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager 列表的条目间距。space 以 dp 计，放在每个条目之前(纵向为上方，横向为左侧)；
 * setNeedFirstSpace(false) 时第一个条目之前不留间距
 */
class LinearManagerSpaceItem(private val space: Int) : RecyclerView.ItemDecoration() {

    private var needFirstSpace = true

    fun setNeedFirstSpace(needFirstSpace: Boolean) {
        this.needFirstSpace = needFirstSpace
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        if (position == 0 && !needFirstSpace) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val spacePx = (space * view.resources.displayMetrics.density + 0.5f).toInt()
        val layoutManager = parent.layoutManager
        if (layoutManager is LinearLayoutManager && layoutManager.orientation == RecyclerView.HORIZONTAL) {
            outRect.set(spacePx, 0, 0, 0)
        } else {
            outRect.set(0, spacePx, 0, 0)
        }
    }
}
