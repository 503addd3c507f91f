/*
 * Formats millisecond timestamps as local date-time text, rounds durations to whole minutes and
 * builds day boundaries with Calendar in the device's default time zone. The day helpers share
 * setStartOfDay and setEndOfDay, which overwrite only the time fields, so the date comes from
 * whatever the calendar held before.
 */
package com.xh.lkrdstu.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期时间工具类，时间戳均为毫秒
 */
object SimpleDateUtil {

    private const val DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm"

    /**
     * 格式化为 "yyyy-MM-dd HH:mm"；null 或不大于 0 的时间返回 null
     */
    fun getDateTime(time: Long?): String? {
        if (time == null || time <= 0L) {
            return null
        }
        // A new SimpleDateFormat on each call, because that class is not thread-safe and so cannot
        // be shared.
        return SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(Date(time))
    }

    /**
     * 毫秒转分钟(四舍五入)，null 视为 0。例如 90000 得 "2"，20000 得 "0"
     */
    fun getMinuteTime(millis: Long?): String {
        val value = millis ?: 0L
        if (value <= 0L) {
            return "0"
        }
        // Math.round rounds halves up: 30000 ms is 0.5 min and gives "1".
        return Math.round(value / 60000.0).toString()
    }

    /**
     * 秒转分钟(四舍五入)。例如 150 得 "3"
     */
    fun getMinuteTimeBySecond(seconds: Long?): String {
        val value = seconds ?: 0L
        if (value <= 0L) {
            return "0"
        }
        return Math.round(value / 60.0).toString()
    }

    /**
     * 今天 00:00:00.000
     */
    fun getStartOfTodayTimestamp(): Long {
        val calendar = Calendar.getInstance()
        setStartOfDay(calendar)
        return calendar.timeInMillis
    }

    /**
     * 今天 23:59:59.999
     */
    fun getEndOfTodayTimestamp(): Long {
        val calendar = Calendar.getInstance()
        setEndOfDay(calendar)
        return calendar.timeInMillis
    }

    /**
     * 指定日期的 23:59:59.999；month 从 0 开始(与 CalendarView、Calendar 一致)
     */
    fun getEndOfDayTimestamp(year: Int, month: Int, day: Int): Long {
        val calendar = Calendar.getInstance()
        // clear() resets every field, so set() starts from a clean date; Calendar is lenient, so
        // 2023, 1, 31 rolls over to 3 March, 23:59:59.999.
        calendar.clear()
        calendar.set(year, month, day)
        setEndOfDay(calendar)
        return calendar.timeInMillis
    }

    /**
     * 两个时间是否在同一天(本地时区)
     */
    fun isSameDay(startTime: Long, endTime: Long): Boolean {
        val start = Calendar.getInstance().apply { timeInMillis = startTime }
        val end = Calendar.getInstance().apply { timeInMillis = endTime }
        // Compares year and day-of-year in the local zone, so 23:59 and 00:01 of the next day are
        // different days though only two minutes apart.
        return start.get(Calendar.YEAR) == end.get(Calendar.YEAR) &&
                start.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR)
    }

    private fun setStartOfDay(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    private fun setEndOfDay(calendar: Calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
    }
}
