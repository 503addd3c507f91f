package com.xh.lkrdstu.bean

/**
 * 课程表中的一门课程(正在上的课程与历史课程列表的一项)
 */
data class ScheduleInfoDTO(
    /*课表id*/ val scheduleId: Long?,
    /*学生课表id*/ val studentScheduleId: Long?,
    /*课表名称*/ val scheduleName: String?,
    /*课表类型：TEACHER 老师排课，STUDENT 自排*/ val scheduleType: String?,
    /*科目id*/ val subjectId: String?,
    /*课表开始时间*/ val startTime: Long?,
    /*课表结束时间*/ val endTime: Long?,
    /*完成状态*/ val completionStatus: String?,
    /*条目类型*/ val itemType: String?
)
