/*
 * Shows a flat list of subjects as a sectioned list. Items whose isHeader flag is set use the
 * header layout, which shows a subject name and icon. The items that follow a header use the
 * series layout, which shows a classify name and course count. getSubjectByClassifyPosition walks
 * back from a row to the header that owns it.
 */
package com.xh.lkrdstu.adapter

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.util.Utils
import com.xh.lkrdstu.R
import com.xh.lkrdstu.bean.CourseLibrarySubject
import com.xh.lkrdstu.manager.SubjectIconHelper

class CourseClassifyAdapter(data: MutableList<CourseLibrarySubject>) : BaseSectionQuickAdapter<CourseLibrarySubject, BaseViewHolder>(R.layout.item_course_header, R.layout.item_course_series, data) {


    override fun convertHeader(holder: BaseViewHolder, item: CourseLibrarySubject) {
        holder.setText(R.id.subject_name, item.subjectName)
        holder.setImageResource(R.id.subject_icon, SubjectIconHelper.getSubjectIconBySubjectType(item.subjectCode))


        // 第一个分组头不留上边距
        val layoutParams: ViewGroup.MarginLayoutParams = (holder.getView<ConstraintLayout>(R.id.cl_course_header).layoutParams) as ViewGroup.MarginLayoutParams
        // Recycled views keep their old margin params, so both branches must set topMargin.
        // Position 0 gets 0, and every other header gets dp_10.
        layoutParams.topMargin =  if (holder.bindingAdapterPosition == 0) 0 else Utils.getDimension(R.dimen.dp_10)
    }

    override fun convert(holder: BaseViewHolder, item: CourseLibrarySubject) {
        holder.setText(R.id.tv_classify_name, item.subjectName + " ")
        holder.setText(R.id.tv_course_count, item.courseCount.toString() + " ")
    }

    /**
     * Scans from position - 1 down to 0 and returns the nearest header. It returns null when no
     * header comes before the row, for example at position 0 or in a list with no headers.
     */
    fun getSubjectByClassifyPosition(position: Int): CourseLibrarySubject? {
        for (i in position - 1 downTo 0) {
            val subject = data[i]
            if (subject.isHeader) {
                return subject
            }
        }
        return null
    }
}
