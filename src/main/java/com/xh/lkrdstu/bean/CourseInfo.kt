package com.xh.lkrdstu.bean

/**
 * Only recentLessonId has a default; scheduleType follows it, so omitting it needs named
 * arguments.
 */
data class CourseInfo(
    /*评价*/ val comment: String?,
    /*是否历史课表*/ val history: Boolean?,
    /*课表平均正确率*/ val homeworkCorrectRateAvg: Long?,
    /*课次列表*/ val lessonList: List<LessonDetailDTO>?,
    /*课表结束时间*/ val scheduleEndTime: Long?,
    /*课表id*/ val scheduleId: Long?,
    /*课表名称*/ val scheduleName: String?,
    /*课表开始时间*/ val scheduleStartTime: Long?,
    /*平均每次课学习时长*/ val studyDurationAvg: Long?,
    /*最近课次id*/    val recentLessonId: Long? = null,
    /*课表类型*/ val scheduleType: String?

)
