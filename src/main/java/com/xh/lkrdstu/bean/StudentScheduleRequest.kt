package com.xh.lkrdstu.bean

/**
 * 学生创建自建课程请求体
 */
data class StudentScheduleRequest(
    val courseNo: String?
)
