package com.xh.lkrdstu.studesktop.bean

/**
 * 开始学习上报与课次详情查询的参数
 */
data class ReportStartStudyReq(
    var scheduleId: Long,
    var lessonId: Long
)
