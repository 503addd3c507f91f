/*
 * Shows one course-library course passed in through the intent, lists its lectures, and lets the
 * student add the course to their own schedule or open it there. initView reads the course bean,
 * fills the header, wires up the list, buttons and pull-to-refresh, then calls onSwipeRefresh
 * once. onSwipeRefresh sends two requests keyed by courseNo. One reloads the lecture list into the
 * adapter and the bean. The other sets the schedule button's text, selected state and tag. The
 * button's click handler reads that tag to decide whether to save a new self schedule or open the
 * existing one.
 */
package com.xh.lkrdstu.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.base.BaseActivity
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter
import com.xh.common.util.ContextMessage
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.StatusBarUtil
import com.xh.common.util.ToastUtils
import com.xh.common.widget.SimpleRefreshLayout
import com.xh.lkrdstu.bean.CourseDetailBean
import com.xh.lkrdstu.bean.LectureBean
import com.xh.lkrdstu.bean.StudentScheduleRequest
import com.xh.lkrdstu.manager.ICourseMessageCode
import com.xh.lkrdstu.req.CourseLibraryReqManger
import com.xh.lkrdstu.req.MyScheduleReqManager
import com.xh.xhcore.common.util.XHActivityUtil
import com.xh.lkrdstu.R

class CourseLibraryDetailActivity : BaseActivity<ISimpleView, SimplePresenter>(), ISimpleView {
    override fun getLayoutResId(): Int {
        return R.layout.activity_course_library_detail
    }

    companion object {
        const val COURSE_DETAIL_BEAN = "course_detail_bean"
        const val IS_SELF_LEARNING_COURSE = "isSelfLearningCourse"
    }

    private lateinit var swipeRefreshLayout: SimpleRefreshLayout
    private lateinit var recyclerViewLecture: RecyclerView
    private lateinit var lectureListAdapter: LectureListAdapter
    /**
     * Nullable because the extra may be absent; every later use goes through ?., so a missing bean
     * leaves the titles blank and sends requests with a null courseNo.
     */
    private var courseDetailBean: CourseDetailBean? = null
    private lateinit var btnPreview: AppCompatTextView
    private lateinit var btnStartAutonomousLearning: AppCompatTextView

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    override fun initView() {
        courseDetailBean = intent.getParcelableExtra(COURSE_DETAIL_BEAN)
        val btnBack = findViewById<AppCompatImageView>(R.id.btn_back)
        StatusBarUtil.setMarginWithStatusBarView(btnBack)
        btnBack.setOnClickListener {
            finish()
        }
        val tvCourseTitle = findViewById<AppCompatTextView>(R.id.tv_course_title)
        val tvCourseTitle2 = findViewById<AppCompatTextView>(R.id.tv_course_title2)
        val tvCourseIntroduce = findViewById<AppCompatTextView>(R.id.tv_course_introduce)
        tvCourseTitle.text = courseDetailBean?.name
        tvCourseTitle2.text = courseDetailBean?.name
        tvCourseIntroduce.text = courseDetailBean?.intro
        // The intro view is hidden when the intro is null or empty.
        tvCourseIntroduce.visibility = if (TextUtils.isEmpty(courseDetailBean?.intro)) View.GONE else View.VISIBLE
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerViewLecture = findViewById(R.id.recyclerViewLecture)
        recyclerViewLecture.layoutManager = LinearLayoutManager(this)
        lectureListAdapter = LectureListAdapter(null)
        recyclerViewLecture.adapter = lectureListAdapter
        // Passes the clicked lecture and the course number, since the lecture detail screen
        // receives no course bean.
        lectureListAdapter.setOnItemClickListener { adapter, view, position ->
            val lecture = lectureListAdapter.getItem(position)
            val intent = Intent(this, CourseLibraryLectureDetailActivity::class.java)
            intent.putExtra("extra_lecture", lecture)
            intent.putExtra("courseNo", courseDetailBean?.courseNo)
            startActivity(intent)
        }
        btnPreview = findViewById(R.id.btn_preview)
        btnPreview.setOnClickListener {
            XHActivityUtil.startActivity(this, InstructionForJoinScheduleActivity::class.java)
        }
        btnStartAutonomousLearning = findViewById(R.id.btn_start_autonomous_learning)
        btnStartAutonomousLearning.setOnClickListener {
            // The tag holds the schedule id once the course has been added to the schedule
            val scheduleId: Long? = (btnStartAutonomousLearning.tag as String?)?.toLong()
            // A null tag means the status request has not reported a schedule, so the course is
            // saved as a new self schedule first.
            if (scheduleId == null) {
                MyScheduleReqManager.saveStudentSelfSchedule(
                    StudentScheduleRequest(courseDetailBean?.courseNo),
                    {
                        // On success it broadcasts a message code with an empty payload, opens the
                        // course detail using the id returned by the save, and closes this screen.
                        ContextMessage.sendMsg(ICourseMessageCode.CODE_SAVE_STUDENT_SELF_SCHEDULE2, "")
                        XHActivityUtil.startActivity(this,
                            CourseDetailActivity::class.java, Intent().apply {
                                putExtra(CourseDetailActivity.SCHEDULE_ID, it?.scheduleId)
                            })
                        finish()
                    },
                    {
                        ToastUtils.showShort(it)
                    }
                )
                // Returns so the fall-through launch below does not also run with a null schedule
                // id.
                return@setOnClickListener
            }
            XHActivityUtil.startActivity(this, CourseDetailActivity::class.java, Intent().apply {
                putExtra(CourseDetailActivity.SCHEDULE_ID, scheduleId)
            })
        }
        swipeRefreshLayout.setOnRefreshLoadMoreListener(object : SimpleRefreshLayout.OnRefreshLoadMoreListener {
            override fun onRefresh() {
                // The refresh indicator is stopped here because onSwipeRefresh returns without
                // finishing the refresh when there is no network.
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    swipeRefreshLayout.finishRefresh()
                    return
                }
                onSwipeRefresh()
            }

            override fun onLoadMore() {
            }
        })
        // Initial load; with no network it does nothing and the list stays empty until a pull.
        onSwipeRefresh()
    }

    private fun onSwipeRefresh() {
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            return
        }
        // Only this request controls the refresh indicator, and it stops it on both success and
        // failure.
        CourseLibraryReqManger.getCourseLibraryCourseDetail(courseDetailBean?.courseNo, {
            // Keeps the bean's lecture list in step with what the adapter shows.
            courseDetailBean?.lectureList = it?.lectureList
            lectureListAdapter.setNewInstance(it?.lectureList?.toMutableList())
            swipeRefreshLayout.finishRefresh()
        }, {
            ToastUtils.showShort(it)
            swipeRefreshLayout.finishRefresh()
        })
        MyScheduleReqManager.getCourseSelfScheduleStatus(
            courseDetailBean?.courseNo, {
                // Shows "add to schedule" when no schedule id comes back, and "already added, view
                // in schedule" otherwise. The selected state is true only in the not-yet-added
                // case.
                btnStartAutonomousLearning.text = if (it?.scheduleId == null) "加入课表" else "此课已添加，在课表中查看"
                btnStartAutonomousLearning.isSelected = it?.scheduleId == null
                // This tag is what the click handler on the same button reads. Failures of this
                // request are ignored, so the button keeps whatever state it had before.
                btnStartAutonomousLearning.tag = it?.scheduleId
            }, {
            }
        )
    }

    /**
     * Inner class, so it can reach the activity; each row binds only the lecture name.
     */
    inner class LectureListAdapter(data: MutableList<LectureBean>?) :
        BaseQuickAdapter<LectureBean, BaseViewHolder>(R.layout.item_course_library_lecture, data) {
        override fun convert(holder: BaseViewHolder, item: LectureBean) {
            holder.setText(R.id.tv_lecture_name, item.name)
        }

    }
}
