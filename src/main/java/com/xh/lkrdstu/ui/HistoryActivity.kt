/*
 * Pages the student's history schedules from MyScheduleReqManager.getStudentHistoryCourseList into
 * a ScheduleAdapter shared with MyScheduleContentFragment. A refresh asks for page 0 and replaces
 * the list; a load-more asks for the page after mPageIndex and appends it. mRefreshSerial ties
 * each answer to the refresh it belongs to, so late answers are dropped. A refresh runs on start,
 * on pull-down and on the refresh_course_list_msg event.
 */
package com.xh.lkrdstu.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.base.BaseActivity
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.StatusBarUtil
import com.xh.common.util.ToastUtils
import com.xh.common.widget.SimpleRefreshLayout
import com.xh.lkrdstu.R
import com.xh.lkrdstu.req.MyScheduleReqManager
import com.xh.lkrdstu.ui.fragment.MyScheduleContentFragment

/**
 * The schedules the student moved out of the schedule, page by page; a click opens the schedule
 * detail, from where it can be moved back.
 */
class HistoryActivity : BaseActivity<ISimpleView, SimplePresenter>(), ISimpleView {

    companion object {
        /**
         * Each request asks for at most this many schedules.
         */
        private const val PAGE_SIZE = 10
    }

    private lateinit var swipeRefreshLayout: SimpleRefreshLayout
    private lateinit var tvEmpty: TextView
    private lateinit var historyAdapter: MyScheduleContentFragment.ScheduleAdapter

    /**
     * Page 0 is the first page; it is the last page loaded into the list.
     */
    private var mPageIndex = 0

    /**
     * Bumped by every refresh, so a load-more answer that arrives after a newer refresh is dropped.
     */
    private var mRefreshSerial = 0

    override fun getLayoutResId(): Int {
        return R.layout.activity_history
    }

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    override fun initView() {
        // The whole title bar moves below the status bar.
        StatusBarUtil.setMarginWithStatusBarView(findViewById(R.id.history_title_bar))
        val btnBack = findViewById<AppCompatImageView>(R.id.history_btn_back)
        btnBack.setOnClickListener { view: View? -> finish() }
        tvEmpty = findViewById(R.id.history_tv_empty)
        swipeRefreshLayout = findViewById(R.id.history_swipe_refresh_layout)
        val recyclerView = findViewById<RecyclerView>(R.id.history_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Starts empty; the first refresh fills it.
        historyAdapter = MyScheduleContentFragment.ScheduleAdapter(null)
        recyclerView.adapter = historyAdapter
        // Row clicks are ignored without a network; a schedule with no id is opened with 0.
        historyAdapter.setOnItemClickListener { _, _, position ->
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                return@setOnItemClickListener
            }
            val schedule = historyAdapter.getItem(position)
            val intent = Intent(this, CourseDetailActivity::class.java)
            intent.putExtra(CourseDetailActivity.SCHEDULE_ID, schedule.scheduleId ?: 0L)
            startActivity(intent)
        }
        swipeRefreshLayout.setOnRefreshLoadMoreListener(object : SimpleRefreshLayout.OnRefreshLoadMoreListener {
            override fun onRefresh() {
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    swipeRefreshLayout.finishRefresh()
                    return
                }
                onSwipeRefresh()
            }

            override fun onLoadMore() {
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    swipeRefreshLayout.finishRefresh()
                    return
                }
                loadMore()
            }
        })
        // The first page is loaded as soon as the views are ready.
        onSwipeRefresh()
    }

    override fun onMsgEvent(action: String?, obj: Any?) {
        super.onMsgEvent(action, obj)
        // A schedule was moved to or from history.
        if ("refresh_course_list_msg" == action) {
            onSwipeRefresh()
        }
    }

    private fun onSwipeRefresh() {
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            return
        }
        // Each refresh takes a new serial: if refresh 1 is answered after refresh 2 started, 1 !=
        // 2 and that answer is dropped.
        val serial = ++mRefreshSerial
        MyScheduleReqManager.getStudentHistoryCourseList(0, PAGE_SIZE, { list ->
            if (serial != mRefreshSerial) {
                return@getStudentHistoryCourseList
            }
            // The page index resets only on a successful refresh, so a failed one keeps the pages
            // already shown.
            mPageIndex = 0
            historyAdapter.setNewInstance(list?.toMutableList())
            swipeRefreshLayout.finishRefresh()
            // Read from the adapter after the replace, so a null or empty page shows the empty
            // text.
            tvEmpty.visibility = if (historyAdapter.data.isEmpty()) View.VISIBLE else View.GONE
        }, { msg ->
            if (serial != mRefreshSerial) {
                return@getStudentHistoryCourseList
            }
            swipeRefreshLayout.finishRefresh()
            ToastUtils.showShort(msg)
        })
    }

    private fun loadMore() {
        // Load-more reads the serial without bumping it, so only a refresh makes its answer stale.
        val serial = mRefreshSerial
        // After a refresh mPageIndex is 0, so this asks for page 1; success moves the index to 1
        // and the next load-more asks for 2.
        val nextPage = mPageIndex + 1
        MyScheduleReqManager.getStudentHistoryCourseList(nextPage, PAGE_SIZE, { list ->
            swipeRefreshLayout.finishRefresh()
            if (serial != mRefreshSerial) {
                return@getStudentHistoryCourseList
            }
            // An empty page leaves mPageIndex as it is, so the next load-more asks for the same
            // page again.
            if (list.isNullOrEmpty()) {
                ToastUtils.showShort("没有更多课程了")
            } else {
                mPageIndex = nextPage
                historyAdapter.addData(list)
            }
        }, { msg ->
            swipeRefreshLayout.finishRefresh()
            ToastUtils.showShort(msg)
        })
    }
}
