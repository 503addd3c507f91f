/*
 * Turns a schedule type string and an optional time range into display text and visibility flags.
 * Each function is a stateless lookup.
 */
package com.xh.lkrdstu.manager

import com.xh.lkrdstu.utils.SimpleDateUtil

object ScheduleTypeHelper {
    /**
     * 根据排课类型获取显示文本
     * @param scheduleType 排课类型：TEACHER-老师排课，STUDENT-自排
     * @return 显示文本：TEACHER显示"精排"，STUDENT显示"自排"，其他显示空
     */
    fun getTextByScheduleType(scheduleType: String?): String {
        // Matching is exact and case-sensitive, so null or a lower-case value gives an empty
        // string.
        return when (scheduleType) {
            "TEACHER" -> "精排"
            "STUDENT" -> "自排"
            else -> ""
        }
    }

    /**
     * 根据排课类型获取View的可见性
     * @param scheduleType 排课类型：TEACHER-老师排课，STUDENT-自排
     * @return 是否可见：TEACHER和STUDENT显示，其他隐藏
     */
    fun getVisibilityByScheduleType(scheduleType: String?): Boolean {
        // This is true exactly when getTextByScheduleType returns non-empty text, which keeps the
        // label and its visibility in step.
        return scheduleType == "TEACHER" || scheduleType == "STUDENT"
    }

    /**
     * 根据开始时间和结束时间获取时间文本和显示状态
     * @param startTime 开始时间（可为null）
     * @param endTime 结束时间（可为null）
     * @return Pair<String, Boolean>：
     *         - first: 显示的时间文本（无开始时间显示"截止结束时间"，无结束时间显示"开始时间开始"，都没有时为空）
     *         - second: 是否显示（开始或结束时间有一个存在时显示）
     */
    fun getTimeTextAndVisibility(
        startTime: Long?,
        endTime: Long?
    ): Pair<String, Boolean> {
        // Each side is formatted on its own. The cases below test the formatted strings for null,
        // not the raw Long values.
        val startTimeStr = SimpleDateUtil.getDateTime(startTime)
        val endTimeStr = SimpleDateUtil.getDateTime(endTime)

        return when {
            startTimeStr == null && endTimeStr == null -> "" to false
            startTimeStr == null -> "截止${endTimeStr}" to true
            endTimeStr == null -> "${startTimeStr}开始" to true
            else -> "${startTimeStr}~${endTimeStr}" to true
        }
    }
}
