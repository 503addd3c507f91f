/*
 * Binds each RecommendationBean to a row, turning its numeric type into a label through
 * getTypeText and its creation time into text through SimpleDateUtil.getDateTime.
 */
package com.xh.lkrdstu.weiget

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.lkrdstu.R
import com.xh.lkrdstu.bean.RecommendationBean
import com.xh.lkrdstu.utils.SimpleDateUtil

/**
 * Recommendation rows: material type, name and date.
 */
class RecommendationAdapter(data: MutableList<RecommendationBean>?) :
    BaseQuickAdapter<RecommendationBean, BaseViewHolder>(R.layout.item_recommendation, data) {

    companion object {
        /**
         * Label of a material type code, the codes RecommendJumpHelper routes (0 work, 1 video,
         * 8 PDF).
         */
        fun getTypeText(type: Int?): String {
            // null and any code other than 0, 1 or 8 fall to the last label.
            return when (type) {
                0 -> "作业"
                1 -> "视频"
                8 -> "文档"
                else -> "其他"
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: RecommendationBean) {
        holder.setText(R.id.recommendation_item_tv_type, getTypeText(item.type))
        holder.setText(R.id.recommendation_item_tv_name, item.name)
        val timeText = SimpleDateUtil.getDateTime(item.createdDate)
        holder.setText(R.id.recommendation_item_tv_time, timeText)
        // getDateTime gives null for a missing or non-positive date, and the time view is then
        // hidden rather than left blank.
        holder.setGone(R.id.recommendation_item_tv_time, timeText == null)
    }
}
