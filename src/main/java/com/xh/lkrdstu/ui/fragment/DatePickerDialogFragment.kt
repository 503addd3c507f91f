/*
 * Dialog for picking an end date as an end-of-day millisecond timestamp. The calendar opens on the
 * date passed under ARG_SELECTED_DATE, or on today's end when there are no arguments. Days before
 * today are blocked through minDate. Each pick is turned into that day's end timestamp and shown
 * as yyyy-MM-dd. Confirm snaps a same-day value to today's end, rejects an earlier day with a
 * toast and keeps the dialog open, and otherwise hands the value to onDateSelectedListener and
 * dismisses. Cancel dismisses without any callback.
 */
package com.xh.lkrdstu.ui.fragment

import android.content.res.Configuration
import android.util.Log
import android.widget.CalendarView

import androidx.appcompat.widget.AppCompatTextView

import com.xh.common.base.BaseDialogFragment
import com.xh.common.log.HLog
import com.xh.common.util.DateUtils
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.lkrdstu.R
import com.xh.lkrdstu.utils.SimpleDateUtil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DatePickerDialogFragment : BaseDialogFragment() {

    /**
     * Currently selected end-of-day time in milliseconds. Every calendar change overwrites it, and
     * confirm reads it.
     */
    private var endTime = 0L
    /**
     * Today's bounds are computed once in initView and are not refreshed if the dialog stays open
     * past midnight.
     */
    private var todayEndTime = 0L
    private var todayStartTime = 0L
    private lateinit var selectedDateText: AppCompatTextView
    private lateinit var calendarView: CalendarView
    private lateinit var cancelButton: AppCompatTextView
    private lateinit var confirmButton: AppCompatTextView
    /**
     * Created at construction, before initView changes the default locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Called only from confirm, and only with a value that passed the same-day or later check.
     */
    var onDateSelectedListener: ((Long) -> Unit)? = null

    override fun getDialogWidth(): Int {
        return Utils.getDimension(R.dimen.dp_612)
    }

    override fun getDialogHeight(): Int {
        return Utils.getDimension(R.dimen.dp_588)
    }

    companion object {
        const val ARG_SELECTED_DATE = "selected_date"
        /**
         * Toast text shown when confirm finds a day earlier than today.
         */
        const val ERROR_MESSAGE = "开始时间不能大于结束时间"
        private const val TAG = "DatePickerDialogFragment"
    }

    private fun updateSelectedDateText(date: Long) {
        selectedDateText.text = dateFormat.format(date)
    }

    override fun getRootViewLayout(): Int {
        return R.layout.layout_fragment_date_picker
    }

    override fun initView() {
        // Changes the process-wide default locale and this fragment's resources, so anything
        // formatted from them afterwards follows zh-CN.
        val locale = Locale("zh", "CN") // Set the desired language code and country code
        Locale.setDefault(locale)

        val config = Configuration()
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
        selectedDateText = mRootView.findViewById(R.id.selected_date_text)
        calendarView = mRootView.findViewById(R.id.calendar_view)
        cancelButton = mRootView.findViewById(R.id.cancel_button)
        confirmButton = mRootView.findViewById(R.id.confirm_button)
        todayStartTime = SimpleDateUtil.getStartOfTodayTimestamp()
        todayEndTime = SimpleDateUtil.getEndOfTodayTimestamp()
        // The fallback applies only when arguments are null.
        endTime = arguments?.getLong(ARG_SELECTED_DATE) ?: todayEndTime

        Log.d(TAG, "initView: 初始化 selectedDate=$endTime selectedDateFormat=${DateUtils.getDate2MStr(Date(endTime))}")

        calendarView.date = endTime
        updateSelectedDateText(endTime)
        // Anything before today's midnight cannot be picked. Yesterday is disabled, while today
        // and later days stay selectable.
        calendarView.minDate = todayStartTime
        // CalendarView months are zero-based, with 0 for January, and are passed on unchanged to
        // SimpleDateUtil.
        calendarView.setOnDateChangeListener { _, year, month, day ->
            endTime =
                SimpleDateUtil.getEndOfDayTimestamp(year = year, month = month, day = day)
            Log.d(TAG, "initView: 选中了 selectedDate=$endTime")
            updateSelectedDateText(endTime)
        }

        cancelButton.setOnClickListener {
            // Closes without invoking the listener, so the caller keeps its previous date.
            dismissAllowingStateLoss()
        }

        confirmButton.setOnClickListener {
            HLog.d(
                TAG,
                "initView: selectedDate=$endTime selectedDateFormat=${DateUtils.getDate2MStr(Date(endTime))} todayEndTime=$todayEndTime todayFormat=${
                    DateUtils.getDate2MStr(Date(todayEndTime))
                }"
            )
            // A value on today's date, such as an argument timestamp at noon, is replaced by
            // today's end so that it is not rejected as earlier.
            if (SimpleDateUtil.isSameDay(startTime = endTime, endTime = todayEndTime)) {
                Log.d(TAG, "initView: 同一天")
                endTime = todayEndTime
            } else {
                // A different day that ends before today's end must be a past day. It is refused,
                // and the dialog stays open for another pick.
                if (endTime < todayEndTime) {
                    ToastUtils.showShort(ERROR_MESSAGE)
                    return@setOnClickListener
                }
            }
            // Later days pass through as their own end-of-day timestamp.
            onDateSelectedListener?.invoke(endTime)
            dismiss()
        }
    }

    override fun netWorkChange(hasNetWork: Boolean, netWorkType: Int) {
    }

    /**
     * The dialog is drawn without the base class's head view.
     */
    override fun isNeedHeadView(): Boolean {
        return false
    }
}
