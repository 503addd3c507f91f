package com.xh.lkrdstu.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.base.BaseFragment
import com.xh.common.log.HLog
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.lkrdstu.R
import com.xh.lkrdstu.bean.ScheduleInfoDTO
import com.xh.lkrdstu.bean.SubjectInfoDTO
import com.xh.lkrdstu.manager.ScheduleTypeHelper
import com.xh.lkrdstu.req.MyScheduleReqManager
import com.xh.lkrdstu.ui.CourseDetailActivity
import com.xh.lkrdstu.utils.DataCompareUtils

/**
 * One page of MyCourseScheduleFragment: the ongoing schedules of one subject (all subjects when
 * the argument "subjectInfoDTO" is null), loaded page by page.
 *
 * The host owns the refresh layout: it calls onSwipeRefresh / onLoadMore on the current page, and
 * this page reports back through the two listeners. onSwipeRefresh may be called before the
 * page's view exists; the rows are kept in the adapter and shown once the view is created.
 */
class MyScheduleContentFragment : BaseFragment<ISimpleView, SimplePresenter>(), ISimpleView {

    companion object {
        private const val TAG = "MyScheduleContentFragment"
        const val SUBJECT_INFO_DTO = "subjectInfoDTO"
        private const val PAGE_SIZE = 10

        fun newInstance(subjectInfoDTO: SubjectInfoDTO?): MyScheduleContentFragment {
            return MyScheduleContentFragment().apply {
                arguments = Bundle().also {
                    it.putSerializable(SUBJECT_INFO_DTO, subjectInfoDTO)
                }
            }
        }
    }

    private val scheduleAdapter = ScheduleAdapter(null)

    /**
     * Page 0 is the first page; it is the last page loaded into the list.
     */
    private var mPageIndex = 0

    /**
     * Bumped by every refresh, so a load-more answer that arrives after a newer refresh is dropped.
     */
    private var mRefreshSerial = 0

    /**
     * True once any load was asked for, so creating the view does not load a second time.
     */
    private var mLoadRequested = false

    /**
     * (hasData, isEmpty): hasData is true when the request succeeded, isEmpty when the all-subjects
     * page holds no schedule afterwards (a subject page never reports empty). Called after every
     * load, good or bad.
     */
    private var totalSubjectVisibilityListener: (Boolean, Boolean) -> Unit = { _, _ -> }

    /**
     * true asks the host to show its refresh indicator, false to stop it.
     */
    private var swipeRefreshLayoutStateObserver: (Boolean) -> Unit = {}

    fun setMOnTotalSubjectIsVisibility(listener: (hasData: Boolean, isEmpty: Boolean) -> Unit) {
        totalSubjectVisibilityListener = listener
    }

    fun setMOnSwipeRefreshLayoutStateObserver(observer: (Boolean) -> Unit) {
        swipeRefreshLayoutStateObserver = observer
    }

    private fun isTotalEmpty() = getSubjectInfoDTO() == null && scheduleAdapter.data.isEmpty()

    /**
     * Read from the arguments on each call, so it works before the fragment is attached.
     */
    private fun getSubjectInfoDTO(): SubjectInfoDTO? {
        return arguments?.getSerializable(SUBJECT_INFO_DTO) as SubjectInfoDTO?
    }

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    override fun getBundleData() {
    }

    override fun layoutId(): Int {
        return R.layout.fragment_my_schedule_content
    }

    override fun initView() {
        val recyclerView = mRootView.findViewById<RecyclerView>(R.id.my_schedule_content_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = scheduleAdapter
        scheduleAdapter.setOnItemClickListener { _, _, position ->
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                return@setOnItemClickListener
            }
            val schedule = scheduleAdapter.getItem(position)
            val intent = Intent(context, CourseDetailActivity::class.java)
            intent.putExtra(CourseDetailActivity.SCHEDULE_ID, schedule.scheduleId ?: 0L)
            startActivity(intent)
        }
        // A page the host has not refreshed yet (a subject tab opened for the first time) loads
        // itself.
        if (!mLoadRequested) {
            swipeRefreshLayoutStateObserver(true)
            onSwipeRefresh()
        }
    }

    /**
     * Reloads the first page. The shown list is replaced only when the schedules changed.
     */
    fun onSwipeRefresh() {
        mLoadRequested = true
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            swipeRefreshLayoutStateObserver(false)
            return
        }
        val serial = ++mRefreshSerial
        MyScheduleReqManager.getStudentOngoingCourseList(getSubjectInfoDTO()?.subjectId, 0, PAGE_SIZE, { list ->
            if (serial != mRefreshSerial) {
                return@getStudentOngoingCourseList
            }
            mPageIndex = 0
            val newList = list?.toMutableList() ?: mutableListOf()
            val needUpdate = DataCompareUtils.needUpdate(scheduleAdapter.data, newList)
            HLog.d(TAG, "onSwipeRefresh: subject=${getSubjectInfoDTO()?.subjectId}, needUpdate=$needUpdate")
            if (needUpdate) {
                scheduleAdapter.setNewInstance(newList)
            }
            totalSubjectVisibilityListener(true, isTotalEmpty())
        }, { msg ->
            if (serial != mRefreshSerial) {
                return@getStudentOngoingCourseList
            }
            ToastUtils.showShort(msg)
            totalSubjectVisibilityListener(false, isTotalEmpty())
        })
    }

    /**
     * Appends the page after the last one loaded; an empty page leaves the list and the index as
     * they are.
     */
    fun onLoadMore() {
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            swipeRefreshLayoutStateObserver(false)
            return
        }
        val serial = mRefreshSerial
        val nextPage = mPageIndex + 1
        MyScheduleReqManager.getStudentOngoingCourseList(getSubjectInfoDTO()?.subjectId, nextPage, PAGE_SIZE, { list ->
            if (serial != mRefreshSerial) {
                return@getStudentOngoingCourseList
            }
            if (list.isNullOrEmpty()) {
                ToastUtils.showShort("没有更多课程了")
            } else {
                mPageIndex = nextPage
                scheduleAdapter.addData(list)
            }
            totalSubjectVisibilityListener(true, isTotalEmpty())
        }, { msg ->
            if (serial != mRefreshSerial) {
                return@getStudentOngoingCourseList
            }
            ToastUtils.showShort(msg)
            totalSubjectVisibilityListener(false, isTotalEmpty())
        })
    }

    override fun onMsgEvent(action: String?, data: Any?) {
        super.onMsgEvent(action, data)
        // A schedule moved to or from history, or a study that changed a schedule's progress.
        if ("refresh_course_list_msg" == action) {
            onSwipeRefresh()
        }
    }

    /**
     * Schedule rows: name, type tag (精排/自排) and time span. Also used by HistoryActivity.
     */
    class ScheduleAdapter(data: MutableList<ScheduleInfoDTO>?) :
        BaseQuickAdapter<ScheduleInfoDTO, BaseViewHolder>(R.layout.item_my_schedule, data) {

        override fun convert(holder: BaseViewHolder, item: ScheduleInfoDTO) {
            holder.setText(R.id.my_schedule_item_tv_name, item.scheduleName)
            val tvTag = holder.getView<TextView>(R.id.my_schedule_item_tv_tag)
            tvTag.visibility =
                if (ScheduleTypeHelper.getVisibilityByScheduleType(item.scheduleType)) View.VISIBLE else View.GONE
            tvTag.text = ScheduleTypeHelper.getTextByScheduleType(item.scheduleType)
            // The selected state styles teacher schedules apart from self schedules.
            tvTag.isSelected = item.scheduleType == "TEACHER"
            val (timeText, timeVisible) = ScheduleTypeHelper.getTimeTextAndVisibility(item.startTime, item.endTime)
            holder.setText(R.id.my_schedule_item_tv_time, timeText)
            holder.setGone(R.id.my_schedule_item_tv_time, !timeVisible)
        }
    }
}
