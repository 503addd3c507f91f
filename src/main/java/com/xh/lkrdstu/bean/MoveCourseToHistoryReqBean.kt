package com.xh.lkrdstu.bean

/**
 * 移入/移出历史课表请求体
 * flag: true 移入历史课表，false 从历史课表移回课表
 */
data class MoveCourseToHistoryReqBean(
    val flag: Boolean,
    val scheduleId: Long?
)
