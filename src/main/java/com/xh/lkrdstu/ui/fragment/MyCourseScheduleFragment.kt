/*
 * Shows a student's course schedule as a tab strip over a ViewPager2. The first page covers all
 * subjects, and each later page covers one subject returned by the subject-list request. The first
 * display, a pull-down and schedule-save messages all go through onSwipeRefresh, which requests
 * the subjects and has the current page reload its courses. The subject answer is compared with
 * the subjects held by the existing pages, and only a change rebuilds the pages, the adapter and
 * the tab mediator. Each page reports back through callbacks that switch between tabs, the
 * empty-course layout and the refresh indicator.
 */
package com.xh.lkrdstu.ui.fragment

import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.xh.common.base.BaseFragment
import com.xh.common.log.HLog
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.common.widget.SimpleRefreshLayout
import com.xh.lkrdstu.R
import com.xh.lkrdstu.bean.SubjectInfoDTO
import com.xh.lkrdstu.manager.ICourseMessageCode
import com.xh.lkrdstu.manager.TabLayoutSpacingHelper
import com.xh.lkrdstu.req.MyScheduleReqManager
import com.xh.lkrdstu.ui.HistoryActivity
import com.xh.lkrdstu.utils.DataCompareUtils
import com.xh.xhcore.common.util.XHActivityUtil

/**
 * 描述:  我的课程表Fragment，展示学生课程安排，支持科目切换和课程表查看
 */
class MyCourseScheduleFragment : BaseFragment<ISimpleView, SimplePresenter>(),ISimpleView {

    private lateinit var historyButton: AppCompatTextView
    private lateinit var tabLayout: TabLayout
    private lateinit var swipeRefreshLayout: SimpleRefreshLayout
    private lateinit var viewPager2: ViewPager2
    private var mTabLayoutMediator: TabLayoutMediator? = null
    private lateinit var myCourseSchedulePagerAdapter: MyCourseSchedulePagerAdapter
    private lateinit var layoutEmptyCourse : ConstraintLayout
    /**
     * Pages in pager order: index 0 is the page made with a null subject, and each later index
     * holds one subject. The adapter reads its count and pages straight from this list, and the
     * refresh handlers index it with the pager's current item.
     */
    private var mMyScheduleContentFragmentList: MutableList<MyScheduleContentFragment> = mutableListOf()

    companion object {
        private const val TAG = "MyCourseScheduleFragment"
    }

    // 切换到课程库的回调接口
    var mOnToggleCourseLibrary: (() -> Unit) = {}

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    /**
     * 初始化视图组件并设置相关数据
     */
    override fun initView() {
        historyButton = mRootView.findViewById(R.id.historyButton)
        tabLayout = mRootView.findViewById(R.id.tabLayout)
        swipeRefreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout)
        viewPager2 = mRootView.findViewById(R.id.view_pager2_schedule)
        layoutEmptyCourse = mRootView.findViewById(R.id.layout_empty_course)

        // 设置历史记录按钮点击事件
        historyButton.setOnClickListener {
            // When noNetWorkCheck reports no network, the tap is dropped and no screen opens.
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                return@setOnClickListener
            }
            // 跳转到历史记录页面
            XHActivityUtil.startActivity(context, HistoryActivity::class.java)
        }

        // The pager starts with only the all-subject page; subject pages are added once
        // resetTabLayout receives the subject list.
        mMyScheduleContentFragmentList = mutableListOf(initMyScheduleContentFragment(null))
        myCourseSchedulePagerAdapter = MyCourseSchedulePagerAdapter(requireActivity())
        viewPager2.adapter = myCourseSchedulePagerAdapter

        // 设置刷新和加载监听
        swipeRefreshLayout.setOnRefreshLoadMoreListener(object : SimpleRefreshLayout.OnRefreshLoadMoreListener {
            override fun onLoadMore() {
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    swipeRefreshLayout.finishRefresh()
                    return
                }
                // 上拉时加载更多课程数据
                try {
                    // Indexing by currentItem assumes the list and the pager are in step; any
                    // exception is only logged.
                    mMyScheduleContentFragmentList[viewPager2.currentItem].onLoadMore()
                } catch (e: Exception) {
                    Log.d(TAG, "onLoadMore: $e")
                }
            }

            override fun onRefresh() {
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    swipeRefreshLayout.finishRefresh()
                    return
                }
                // 下拉时刷新课程数据
                onSwipeRefresh()
            }
        })

        // This runs after the list and adapter are set, because onSwipeRefresh indexes the list
        // with the pager's current item.
        onSwipeRefresh()
    }

    /**
     * 获取课程内容fragment并通过参数传值，传递科目DTO数据
     * @param subjectInfoDTO 科目信息，null表示全科
     * @return MyScheduleContentFragment 返回对应科目的课程表fragment
     */
    private fun initMyScheduleContentFragment(subjectInfoDTO: SubjectInfoDTO?): MyScheduleContentFragment {
        val fragment =  MyScheduleContentFragment.newInstance(subjectInfoDTO)
        // hasData is true when the page's course request succeeded, and isEmpty says whether that
        // page has no courses. Success with no courses hides the tabs and pager and shows the
        // empty layout. Success with courses restores them and, if the tabs were hidden, requests
        // the subjects again. A failed request with isEmpty set also requests the subjects again.
        fragment.setMOnTotalSubjectIsVisibility {
            hasData,isEmpty ->
            swipeRefreshLayout.finishRefresh()
            if (hasData){
                //请求数据成功
                if (isEmpty){
                    tabLayout.visibility = View.GONE
                    viewPager2.visibility = View.GONE
                    layoutEmptyCourse.visibility = View.VISIBLE
                }else{
                    //获取全部的布局隐藏的时候，需要重新获取科目列表
                    if (tabLayout.visibility == View.GONE){
                        getStudentCourseSubjectList()
                    }
                    tabLayout.visibility = View.VISIBLE
                    viewPager2.visibility = View.VISIBLE
                    layoutEmptyCourse.visibility = View.GONE
                }
            }else{
                if (isEmpty){
                    getStudentCourseSubjectList()
                }
            }
            // The confirm button is in this fragment's layout; every callback sets its listener
            // again, replacing the previous one.
            val btnConfirm = mRootView.findViewById<AppCompatTextView>(R.id.btn_confirm)
            btnConfirm.setOnClickListener {
                mOnToggleCourseLibrary()
            }
        }

        // Lets a page drive the shared refresh indicator: true shows it spinning, and false ends
        // it.
        fragment.setMOnSwipeRefreshLayoutStateObserver {
            Log.d(TAG,"swipeRefreshLayout mOnSwipeRefreshLayoutIsVisibility:  onTabSelected=$it")
            if (it){
               swipeRefreshLayout.isRefreshing = true
            }else{
               swipeRefreshLayout.finishRefresh()
            }
        }

        return fragment
    }

    /**
     * 下拉刷新科目和课程数据逻辑
     */
    private fun onSwipeRefresh() {
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            return
        }
        // 请求科目列表接口。科目列表接口与课程列表接口首次进入页面时一起请求
        getStudentCourseSubjectList()
        // 请求课程列表接口
        try {
            // Only the page at the pager's current position is asked to reload its courses.
            mMyScheduleContentFragmentList[viewPager2.currentItem].onSwipeRefresh()
        } catch (e: Exception) {
            Log.d(TAG, "onSwipeRefresh: $e")
        }
    }


    /**
     * 调用时机：首次进入页面、下拉刷新、课程内容回调需要重新获取科目时
     */
    private fun getStudentCourseSubjectList(){
        // Both the success and the failure path stop the refresh indicator; a failure shows its
        // message as a short toast.
        MyScheduleReqManager.getStudentCourseSubjectList(false, {
            swipeRefreshLayout.finishRefresh()
            // An answer that arrives after the fragment has left its activity has no pager to fill.
            if (!isAdded) return@getStudentCourseSubjectList
            resetTabLayout(it)
        }, {
            swipeRefreshLayout.finishRefresh()
            ToastUtils.showShort(it)
        })
    }


    /**
     * 设置tab栏
     * @param subjectInfoDTOS 科目列表数据
     */
    private fun resetTabLayout(subjectInfoDTOS: List<SubjectInfoDTO>?) {
        //判断科目是否有更新
        val subjectInfoDTOListOld = arrayListOf<SubjectInfoDTO>()
        // Old subjects are read from each page's arguments under the key subjectInfoDTO. The
        // all-subject page has none and is skipped, so three subject pages give a list of three
        // entries.
        for (item in this.mMyScheduleContentFragmentList) {
            val subjectInfoDTO = (item.arguments?.get("subjectInfoDTO") as SubjectInfoDTO?)
            if (subjectInfoDTO != null){
                subjectInfoDTOListOld.add(subjectInfoDTO)
            }
        }
        // 比较科目数据变化
        val isSubjectStrUpdate = DataCompareUtils.needUpdateSubjects(subjectInfoDTOListOld,subjectInfoDTOS)
        HLog.d(TAG, "resetTabLayout: 比较--学科--新旧数据，判断是否需要更新=$isSubjectStrUpdate")
        // With no change, the pages, adapter and tabs stay as they are, so a refresh that returns
        // the same subjects leaves the selected tab alone.
        if (!isSubjectStrUpdate){
            return
        }
        resetViewPagerFragment(subjectInfoDTOS)
        // A null or empty subject list hides the tab strip, but the pager still keeps the single
        // all-subject page.
        tabLayout.visibility = if (subjectInfoDTOS.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Tabs are shifted by one: with 3 subjects there are 4 tabs, and tab 2 shows
        // subjectInfoDTOS[1]. The previous mediator's tab and page listeners are removed first.
        mTabLayoutMediator?.detach()
        mTabLayoutMediator = TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
            // 为每个tab设置文本内容
            if (position == 0){
                // 第一个位置始终为"全部"
                tab.text = "全部"
            }else if (subjectInfoDTOS == null || position >= subjectInfoDTOS.size + 1){
                // A position beyond the subject list leaves that tab's text unset.
                return@TabLayoutMediator
            }
            else{
                // 其他位置显示科目名称
                tab.text = subjectInfoDTOS[position - 1].subjectName
            }
        }.also { it.attach() }

        // 设置tab间距
        TabLayoutSpacingHelper.setTabSpacing(tabLayout)
    }

    private fun resetViewPagerFragment(subjectInfoDTOS: List<SubjectInfoDTO>?){
        val fragmentList = arrayListOf<MyScheduleContentFragment>()
        // Keeps the existing all-subject page instance with its callbacks and arguments; every
        // subject page is created anew.
        fragmentList.add(mMyScheduleContentFragmentList[0])
        // Moves to page 0 before the list changes size, so the current index still points into the
        // new list.
        viewPager2.setCurrentItem(0,false)
        subjectInfoDTOS?.let {
            for (subjectInfoDTO in it){
                fragmentList.add(initMyScheduleContentFragment(subjectInfoDTO))
            }
        }
        mMyScheduleContentFragmentList = fragmentList
        // A new adapter is set instead of notifying the old one, so ViewPager2 binds the new list
        // from scratch through createFragment.
        myCourseSchedulePagerAdapter = MyCourseSchedulePagerAdapter(requireActivity())
        viewPager2.adapter = myCourseSchedulePagerAdapter
    }

    /**
     *  通信相关
     */
    override fun onMsgEvent(action: String?, data: Any?) {
        super.onMsgEvent(action, data)
        when(action){
            // Either save-schedule message takes the same path as a pull-down: re-request the
            // subjects and reload the current page.
            ICourseMessageCode.CODE_SAVE_STUDENT_SELF_SCHEDULE, ICourseMessageCode.CODE_SAVE_STUDENT_SELF_SCHEDULE2 -> {
                onSwipeRefresh()
            }
        }
    }

    override fun getBundleData() {

    }

    override fun layoutId(): Int {
        return R.layout.fragment_my_course_schedule
    }

    /**
     * Being inner, it reads the fragment's current list on every call; it is hosted by the
     * activity rather than by this fragment.
     */
    inner  class MyCourseSchedulePagerAdapter(fragmentActivity : FragmentActivity) : FragmentStateAdapter(fragmentActivity){

        override fun getItemCount(): Int {
            return mMyScheduleContentFragmentList.size
        }

        override fun createFragment(position: Int): Fragment {
            // Returns the stored instance instead of building one, so each page keeps the
            // callbacks set in initMyScheduleContentFragment.
            return mMyScheduleContentFragmentList[position]
        }
    }

}
