/*
 * Adds a gap above each row of a vertical list by returning a top-only offset; the dp value is
 * turned into pixels on every call with the row's display density.
 */
package com.xh.lkrdstu.studesktop.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager 列表的条目间距。space 以 dp 计，放在每个条目上方；
 * setNeedFirstSpace(false) 时第一个条目之前不留间距
 */
class LinearManagerSpaceItem(private val space: Int) : RecyclerView.ItemDecoration() {

    private var needFirstSpace = true

    fun setNeedFirstSpace(needFirstSpace: Boolean) {
        this.needFirstSpace = needFirstSpace
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view no longer bound to an adapter position gets no offset from this decoration.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        if (position == 0 && !needFirstSpace) {
            outRect.set(0, 0, 0, 0)
            return
        }
        // Rounds to the nearest pixel: 8 dp at density 1.5 is 12.5 before truncation, giving 12
        // px.
        val spacePx = (space * view.resources.displayMetrics.density + 0.5f).toInt()
        outRect.set(0, spacePx, 0, 0)
    }
}
