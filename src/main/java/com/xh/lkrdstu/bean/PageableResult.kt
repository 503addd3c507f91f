package com.xh.lkrdstu.bean

/**
 * 分页查询结果，content 为当前页的课程
 */
data class PageableResult(
    val content: MutableList<CourseDetailBean>?
)
