/*
 * Shows the detail of one schedule, loaded by the scheduleId taken from the launching intent. The
 * header, the two averages, the teacher comment and two lists are filled from the same lessonList:
 * a five-column progress grid and a vertical lecture list. A load runs at the end of initView, on
 * pull-to-refresh and whenever "refresh_course_list_msg" arrives. Fields set by a successful load
 * (recent lesson, history flag, type, end time) are read later by the edit button, the lecture
 * click and the grid adapter. The edit button moves the schedule into or out of history,
 * broadcasts that refresh message and closes.
 */
package com.xh.lkrdstu.ui

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.base.BaseActivity
import com.xh.common.dialog.CommonDialogHelper
import com.xh.common.itemdecoration.GridDividerItemDecoration
import com.xh.common.log.HLog
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter
import com.xh.common.util.ContextMessage
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.StatusBarUtil
import com.xh.common.util.ToastUtils
import com.xh.common.util.Utils
import com.xh.common.widget.SimpleRefreshLayout
import com.xh.lkrdstu.R
import com.xh.lkrdstu.bean.LessonDetailDTO
import com.xh.lkrdstu.bean.MoveCourseToHistoryReqBean
import com.xh.lkrdstu.manager.ICourseMessageCode
import com.xh.lkrdstu.manager.ScheduleTypeHelper
import com.xh.lkrdstu.manager.SpannableHelper
import com.xh.lkrdstu.req.MyScheduleReqManager
import com.xh.lkrdstu.studesktop.ui.StudentDeskTopActivity
import com.xh.lkrdstu.utils.SimpleDateUtil

class CourseDetailActivity : BaseActivity<ISimpleView, SimplePresenter>(), ISimpleView {

    /**
     * Compared with each lessonId in ProgressAdapter to select the matching grid cell; null until
     * the first successful load.
     */
    private var mRecentLessonId: Long? = null
    private var scheduleType: String? = null

    private lateinit var clContent: ConstraintLayout
    private lateinit var tvSelfTag: AppCompatTextView
    private lateinit var tvCourseName: AppCompatTextView
    private lateinit var editButton: AppCompatTextView
    private lateinit var deadlineTextView: AppCompatTextView
    private lateinit var recyclerViewProgress: RecyclerView
    private lateinit var tvAverageAccuracyRate: AppCompatTextView
    private lateinit var tvAverageListeningTime: AppCompatTextView
    private lateinit var teacherMessageTextView: AppCompatTextView
    private lateinit var progressAdapter: ProgressAdapter
    private lateinit var lectureAdapter: LectureAdapter
    private lateinit var swipeRefreshLayout: SimpleRefreshLayout
    private lateinit var lectureRecyclerView: RecyclerView
    /**
     * Starts at 0L but a load may set it to null, so readers fall back with ?: 0L.
     */
    private var scheduleEndTime: Long? = 0L
    /**
     * Set from the intent in initView; a missing extra gives 0 rather than null, so the request
     * then asks for schedule 0.
     */
    private var scheduleId: Long? = null
    /**
     * Null before the first load, so checks compare with true or false explicitly and treat null
     * as neither.
     */
    internal var isFromHistory: Boolean? = null

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    override fun getLayoutResId(): Int = R.layout.activity_course_detail

    override fun initView() {
        val btnBack = findViewById<AppCompatImageView>(R.id.btn_back)
        StatusBarUtil.setMarginWithStatusBarView(btnBack)
        btnBack.setOnClickListener {
            finish()
        }
        clContent = findViewById(R.id.cl_content)
        tvSelfTag = findViewById(R.id.tv_self_tag)
        tvCourseName = findViewById(R.id.tv_course_name)
        editButton = findViewById(R.id.editButton)
        deadlineTextView = findViewById(R.id.deadlineTextView)
        recyclerViewProgress = findViewById(R.id.recyclerViewProgress)
        tvAverageAccuracyRate = findViewById(R.id.tv_average_accuracy_rate)
        tvAverageListeningTime = findViewById(R.id.tv_average_listening_time)
        teacherMessageTextView = findViewById(R.id.teacherMessageTextView)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        lectureRecyclerView = findViewById(R.id.lectureRecyclerView)

        scheduleId = intent.getLongExtra(SCHEDULE_ID, 0)
        // The corner logic in ProgressAdapter depends on this SPAN_COUNT column count.
        recyclerViewProgress.layoutManager = GridLayoutManager(this, SPAN_COUNT)
        recyclerViewProgress.addItemDecoration(
            GridDividerItemDecoration(
                1,
                Utils.getColor(R.color.color_0d000000)
            )
        )
        // Both adapters start empty; onSwipeRefresh later gives them data.
        progressAdapter = ProgressAdapter(null)
        recyclerViewProgress.adapter = progressAdapter
        lectureRecyclerView.layoutManager = LinearLayoutManager(this)
        lectureAdapter = LectureAdapter(null)
        lectureRecyclerView.adapter = lectureAdapter
        editButton.setOnClickListener {
            // The flag is true when the schedule is not in history, so the request moves it in;
            // when isFromHistory is true or still null, it sends false.
            MyScheduleReqManager.moveScheduleFromHistory(
                MoveCourseToHistoryReqBean(
                    isFromHistory == false,
                    scheduleId = scheduleId
                ),
                {
                    // Other screens listening for this message reload; this activity also receives
                    // it through onMsgEvent, but finish follows right after.
                    ContextMessage.sendMsg("refresh_course_list_msg", "")
                    HLog.d(TAG, "moveFromHistory: 刷新")
                    // isFromHistory still holds the state from before the move, so it picks which
                    // way the move went.
                    if (isFromHistory == true) {
                        ToastUtils.showShort("已从历史课表移回课表")
                    } else {
                        ToastUtils.showShort("已移入历史课表")
                    }
                    finish()
                },
                { msg -> ToastUtils.showShort(msg) }
            )
        }

        // Taps do nothing while there is no network; the cast relies on the adapter holding only
        // LessonDetailDTO items.
        lectureAdapter.setOnItemClickListener { adapter, view, position ->
            if (!NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                val dto = adapter.getItem(position) as LessonDetailDTO
                val intent = Intent(this@CourseDetailActivity, StudentDeskTopActivity::class.java)
                intent.putExtra(SCHEDULE_ID, scheduleId ?: 0L)
                intent.putExtra("LessonDetailDTO", dto)
                intent.putExtra("scheduleEndTime", scheduleEndTime ?: 0L)
                intent.putExtra("scheduleType", scheduleType)
                startActivity(intent)
            }
        }

        swipeRefreshLayout.setOnRefreshLoadMoreListener(object : SimpleRefreshLayout.OnRefreshLoadMoreListener {
            override fun onRefresh() {
                // 检测网络是否连接
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    // Without finishRefresh the refresh indicator would keep spinning, since
                    // onSwipeRefresh is skipped.
                    swipeRefreshLayout.finishRefresh()
                    return
                }
                onSwipeRefresh()
            }

            override fun onLoadMore() {

            }

        })
        // Runs after the adapters and listeners exist, because the success callback writes into
        // them.
        onSwipeRefresh()
    }

    override fun onMsgEvent(action: String?, obj: Any?) {
        super.onMsgEvent(action, obj)
        if ("refresh_course_list_msg" == action) {
            onSwipeRefresh()
        }
    }

    /**
     * Without a network it returns early and leaves any refresh indicator to the caller; onRefresh
     * already checked this and finished it.
     */
    private fun onSwipeRefresh() {
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            return
        }
        MyScheduleReqManager.getStudentOngoingCourseDetail(
            scheduleId,
            { info ->
                mRecentLessonId = info?.recentLessonId
                isFromHistory = info?.history
                scheduleType = info?.scheduleType
                tvCourseName.text = info?.scheduleName
                tvSelfTag.visibility = if(ScheduleTypeHelper.getVisibilityByScheduleType(info?.scheduleType)) View.VISIBLE else View.GONE
                tvSelfTag.text = ScheduleTypeHelper.getTextByScheduleType(info?.scheduleType)
                // Only a TEACHER type marks the tag as selected; other types and null leave it
                // unselected.
                tvSelfTag.isSelected = info?.scheduleType == "TEACHER"
                editButton.text = if (isFromHistory == true) "移回课表" else "移出课表"
                // STUDENT schedules never show the teacher message; other types show it only when
                // the comment is non-empty.
                if (info?.scheduleType == "STUDENT") {
                    teacherMessageTextView.visibility = View.GONE
                } else {
                    teacherMessageTextView.text = info?.comment
                    teacherMessageTextView.visibility =
                        if (info?.comment.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
                // A null rate shows as "0" followed by the "%" suffix.
                tvAverageAccuracyRate.text = SpannableHelper.getSpannableString(
                    (info?.homeworkCorrectRateAvg ?: 0L).toString(), "%"
                )
                tvAverageListeningTime.text =
                    SpannableHelper.getSpannableString(
                        SimpleDateUtil.getMinuteTime(info?.studyDurationAvg), "分钟"
                    )
                HLog.d(TAG, "onSwipeRefresh: 开放的进度 ${info?.lessonList?.size ?: 0}")
                // Each adapter gets its own mutable copy of the lesson list; a null list gives
                // both adapters null.
                progressAdapter.setNewInstance(info?.lessonList?.toMutableList())
                lectureAdapter.setNewInstance(info?.lessonList?.toMutableList())
                scheduleEndTime = info?.scheduleEndTime
                swipeRefreshLayout.finishRefresh()
                // Content is revealed only after a successful load, and the error branch hides it
                // again.
                clContent.visibility = View.VISIBLE
            }, { code, msg ->
                clContent.visibility = View.GONE
                swipeRefreshLayout.finishRefresh()
                // 课程已被删除
                if (code == 107000400) {
                    showCourseDeleted()
                } else {
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Offers a single exit button that broadcasts CODE_SAVE_STUDENT_SELF_SCHEDULE and then closes
     * this screen; the second button does nothing.
     */
    private fun showCourseDeleted(){
        CommonDialogHelper.getInstance().setMsgContent("指定的课程已被删除")
            .setFirstButtonText("退出")
            .setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener{
                override fun firstButtonClick() {
                    ContextMessage.sendMsg(ICourseMessageCode.CODE_SAVE_STUDENT_SELF_SCHEDULE, "")
                    finish()
                }

                override fun secButtonClick() {
                }

            })
            .showSingleDialog(false)
    }

    /**
     * One grid cell per lesson, with a background that rounds only the outer corners of the whole
     * grid.
     */
    inner class ProgressAdapter(data: MutableList<LessonDetailDTO>?) :
        BaseQuickAdapter<LessonDetailDTO, BaseViewHolder>(R.layout.item_course_detail_progress, data) {

        override fun convert(holder: BaseViewHolder, item: LessonDetailDTO) {
            val contentLayout = holder.getView<ConstraintLayout>(R.id.cl_content)
            val tvLectureIndex = holder.getView<AppCompatTextView>(R.id.tv_lecture_index)
            val tvLectureIndexCenter = holder.getView<AppCompatTextView>(R.id.tv_lecture_index_center)
            val ivProgress = holder.getView<AppCompatImageView>(R.id.iv_progress)
            contentLayout.isSelected = (mRecentLessonId == item.lessonId)
            // Numbers are 1-based from bindingAdapterPosition; a started lesson shows its number
            // with the progress image, and any other lesson shows a centred "第N讲" label.
            if (item.started == true) { // 已开通
                tvLectureIndex.visibility = View.VISIBLE
                tvLectureIndexCenter.visibility = View.GONE
                ivProgress.visibility = View.VISIBLE
                tvLectureIndex.text = "${holder.bindingAdapterPosition + 1}"
            } else {
                tvLectureIndex.visibility = View.GONE
                tvLectureIndexCenter.visibility = View.VISIBLE
                ivProgress.visibility = View.GONE
                tvLectureIndexCenter.text = "第${holder.bindingAdapterPosition + 1}讲"
            }

            // Example: 12 items give a remainder of 2 and a last-row index of 2; 10 items give
            // remainder 0 and last-row index 1; 3 items give last-row index 0.
            val count = data.size // 总数量
            val maxLine = count % SPAN_COUNT // 余下的数量
            val maxNum = if (maxLine == 0) { // 整除
                count / SPAN_COUNT - 1 // 最后一行的行号
            } else {
                count / SPAN_COUNT // 最后一行的行号
            }
            var shape = R.drawable.shape_no_rounded // 不显示圆角
            // With one row, position 0 rounds left and position 4 rounds right; with fewer than 5
            // items there is no position 4, so for 3 items only cell 0 is rounded.
            if (maxNum == 0) { // 所有的数量不超过5个
                when (holder.bindingAdapterPosition) {
                    0 -> shape = R.drawable.shape_top_left_bottom_left_rounded
                    4 -> shape = R.drawable.shape_top_right_bottom_right_rounded
                }
            } else {
                // The first matching branch wins. With 10 items, cell 5 rounds bottom-left and
                // cell 9 bottom-right. With 12 items, cell 10 rounds bottom-left and cell 11 stays
                // square because the last row is not full. With 6 items, cell 5 is both
                // bottom-left and last, and it takes bottom-left.
                when {
                    holder.bindingAdapterPosition == 0 -> { // 左上角
                        shape = R.drawable.shape_top_left_rounded
                    }
                    holder.bindingAdapterPosition == 4 -> { // 右上
                        shape = R.drawable.shape_top_right_rounded
                    }
                    holder.bindingAdapterPosition == maxNum * SPAN_COUNT -> { // 左下
                        shape = R.drawable.shape_bottom_left_rounded
                    }
                    holder.bindingAdapterPosition == count - 1 -> { // 右下
                        if (maxLine == 0) {
                            shape = R.drawable.shape_bottom_right_rounded
                        }
                    }
                }
            }
            contentLayout.setBackgroundResource(shape)
        }

    }

    /**
     * One row per lesson, showing its name, start time and feedback tag.
     */
    inner class LectureAdapter(data: MutableList<LessonDetailDTO>?) :
        BaseQuickAdapter<LessonDetailDTO, BaseViewHolder>(R.layout.item_course_detail_lecture, data) {

        override fun convert(holder: BaseViewHolder, lessonDetailDTO: LessonDetailDTO) {
            holder.setText(R.id.lectureTextView, lessonDetailDTO.lessonName)
            val lectureTimeView = holder.getView<AppCompatTextView>(R.id.lectureTime)
            // A null start time hides the time view, but the text is still set from the null
            // value.
            lectureTimeView.visibility = if (lessonDetailDTO.startTime == null) View.GONE else View.VISIBLE
            lectureTimeView.text = SimpleDateUtil.getDateTime(lessonDetailDTO.startTime)
            lectureTimeView.isSelected = lessonDetailDTO.started == true
            // The tag shows only when isViewTeacherFeedback is exactly false; null hides it.
            holder.setVisible(R.id.isViewTeacherFeedback_tag, lessonDetailDTO.isViewTeacherFeedback == false)
        }

    }

    companion object {
        private const val TAG = "CourseDetailActivity"
        /**
         * Number of grid columns, shared by the layout manager and the corner calculation.
         */
        private const val SPAN_COUNT = 5
        const val SCHEDULE_ID = "scheduleId"
        const val IS_FROM_HISTORY = "isFromHistory"
    }
}
