package com.xh.lkrdstu.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.lkrdstu.R
import com.xh.lkrdstu.bean.CourseDetailBean

/**
 * Course-library course rows: name, subject, lecture count and introduction.
 */
class CourseAdapter(data: MutableList<CourseDetailBean>?) :
    BaseQuickAdapter<CourseDetailBean, BaseViewHolder>(R.layout.item_course_library_course, data) {

    override fun convert(holder: BaseViewHolder, item: CourseDetailBean) {
        holder.setText(R.id.course_item_tv_name, item.name)
        holder.setText(R.id.course_item_tv_subject, item.subjectName)
        holder.setGone(R.id.course_item_tv_subject, item.subjectName.isNullOrEmpty())
        // lectureCount comes from the list request; a missing count falls back to the lectures carried.
        val lectureCount = item.lectureCount ?: item.lectureList?.size?.toLong() ?: 0L
        holder.setText(R.id.course_item_tv_lecture_count, "共${lectureCount}讲")
        holder.setText(R.id.course_item_tv_intro, item.intro)
        holder.setGone(R.id.course_item_tv_intro, item.intro.isNullOrEmpty())
    }
}
