/*
 * Shows a paged list of library courses filtered by school stage, subject and subject
 * classification, all three read once from the launching Intent. Subjects become tabs,
 * classifications a horizontal row, and courses a vertical list with pull-to-refresh and
 * load-more. Every filter change or gesture first updates the mSelect fields and mPageIndex, then
 * calls onRefreshListData. That method sends those values to CourseLibraryReqManger and either
 * replaces or appends the course data depending on the page. ClassifyAdapter reads mSelectClassify
 * while binding, so it must be redrawn after that field changes.
 */
package com.xh.lkrdstu.ui

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.xh.common.base.BaseActivity
import com.xh.common.log.HLog
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.StatusBarUtil
import com.xh.common.util.ToastUtils
import com.xh.common.widget.SimpleRefreshLayout
import com.xh.lkrdstu.R
import com.xh.lkrdstu.bean.CourseLibraryClassify
import com.xh.lkrdstu.bean.CourseLibraryStage
import com.xh.lkrdstu.bean.CourseLibrarySubject
import com.xh.lkrdstu.manager.SubjectClassifyUtil
import com.xh.lkrdstu.manager.TabLayoutSpacingHelper
import com.xh.lkrdstu.req.CourseLibraryReqManger

class CourseLibraryListActivity : BaseActivity<ISimpleView, SimplePresenter>(), ISimpleView {

    companion object {
        private const val TAG = "CourseLibraryListActivity"

        /**
         * Intent extra keys, each carrying a Parcelable bean read in initView; any of them may be
         * absent, which leaves the matching field null.
         */
        const val SELECT_SCHOOL_STAGE = "select_school_stage"

        const val SELECT_SUBJECT = "select_subject"

        const val SELECT_CLASSIFY = "select_classify"
    }

    private lateinit var recyclerViewCategory: RecyclerView
    private lateinit var recyclerViewCourse: RecyclerView
    private lateinit var tabLayout: TabLayout
    private lateinit var swipeRefreshLayout: SimpleRefreshLayout
    private lateinit var classifyAdapter: ClassifyAdapter
    private lateinit var courseAdapter: CourseAdapter
    /**
     * Current filters; a null field is sent to the request as a null argument.
     */
    private var mSelectStage: CourseLibraryStage? = null
    private var mSelectSubject: CourseLibrarySubject? = null
    private var mSelectClassify: CourseLibraryClassify? = null
    /**
     * Zero-based page to request: 0 makes the response replace the list, and any higher value
     * makes it append.
     */
    private var mPageIndex = 0

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_course_library_list
    }

    override fun initView() {
        val btnBack = findViewById<AppCompatImageView>(R.id.btn_back)
        StatusBarUtil.setMarginWithStatusBarView(btnBack)
        btnBack.setOnClickListener {
            finish()
        }
        mSelectStage = intent.getParcelableExtra(SELECT_SCHOOL_STAGE)
        mSelectSubject = intent.getParcelableExtra(SELECT_SUBJECT)
        mSelectClassify = intent.getParcelableExtra(SELECT_CLASSIFY)
        val selectSchoolStageCode = mSelectStage?.stageCode
        val selectSchoolStageName = mSelectStage?.stageName
        val selectSubjectCode = mSelectSubject?.subjectCode
        val selectSubjectName = mSelectSubject?.subjectName
        val selectClassifyCode = mSelectClassify?.itemId
        val selectClassifyName = mSelectClassify?.itemName
        HLog.d(
            TAG,
            "initView: 选中的学段=${selectSchoolStageCode}-${selectSchoolStageName}，" +
                    "选中的学科=${selectSubjectCode}-${selectSubjectName}，" +
                    "选中的学科分类=${selectClassifyCode}-${selectClassifyName}"
        )
        val courseLibraryListTitleView = findViewById<AppCompatTextView>(R.id.tv_course_library_list_title)
        courseLibraryListTitleView.text = "${mSelectStage?.stageName}课程列表"

        tabLayout = findViewById(R.id.tabLayout)
        //根据学段设置"学科"
        val subjects = SubjectClassifyUtil.getSubjectsByStageCode(mSelectStage?.stageCode)
        // Stays null when no subject of the stage matches the passed subject, in which case
        // initRefreshListData falls back to the first tab.
        var selectTabIndex: Int? = null
        subjects.forEachIndexed { index, subject ->
            val tabName = subject.subjectName
            // Tab ids carry subject codes so the listener can look the subject up again from the
            // tab alone; a missing code becomes 0.
            val tabId = subject.subjectCode ?: 0

            val tab: TabLayout.Tab = tabLayout.newTab().setText(tabName)
            tab.id = tabId
            tabLayout.addTab(tab)

            if (subject.subjectCode == mSelectSubject?.subjectCode) {
                selectTabIndex = index
            }
        }
        // The listener is attached only after all tabs are added, so adding them triggers no load;
        // the first callback can come from initRefreshListData.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Selecting the tab of the subject already chosen, as happens at start-up for the
                // passed subject, must not reload the list.
                if (mSelectSubject?.subjectCode == tab.id) {
                    HLog.d(TAG, "onTabSelected: 学科没变")
                    return
                }
                mSelectSubject = SubjectClassifyUtil.getSubjectBySubjectCode(mSelectStage?.stageCode, tab.id)
                // A new subject resets the classification to its first entry and restarts at page
                // 0, so the old filter never mixes with the new subject.
                mSelectClassify = mSelectSubject?.classifyList?.get(0)
                classifyAdapter.setNewInstance(mSelectSubject?.classifyList?.toMutableList())
                mPageIndex = 0
                onRefreshListData()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        TabLayoutSpacingHelper.setTabSpacing(tabLayout)

        recyclerViewCategory = findViewById(R.id.recyclerViewCategory)
        recyclerViewCategory.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        //根据学科设置"学科分类"
        classifyAdapter = ClassifyAdapter(SubjectClassifyUtil.getClassifyList(mSelectStage?.stageCode, mSelectSubject).toMutableList())
        recyclerViewCategory.adapter = classifyAdapter
        classifyAdapter.setOnItemClickListener { _, _, position ->
            mSelectClassify = classifyAdapter.getItem(position)
            HLog.d(
                TAG,
                "initView: 切换了分类=${mSelectClassify?.itemId}---${mSelectClassify?.itemName}"
            )
            // The whole row is rebound so the previously highlighted item loses its selected state
            // and the tapped one gains it, because convert compares each item against
            // mSelectClassify.
            classifyAdapter.notifyDataSetChanged()
            mPageIndex = 0
            onRefreshListData()
        }
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerViewCourse = findViewById(R.id.recyclerViewCourse)
        recyclerViewCourse.layoutManager = LinearLayoutManager(this)
        courseAdapter = CourseAdapter(null)
        recyclerViewCourse.adapter = courseAdapter
        // Shown by the adapter whenever its data is empty, including after a page-0 response with
        // no courses.
        courseAdapter.setEmptyView(R.layout.layout_empty_list_data)
        courseAdapter.setOnItemClickListener { _, _, position ->
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                return@setOnItemClickListener
            }
            val courseBean = courseAdapter.getItem(position)
            val intent = Intent(this@CourseLibraryListActivity, CourseLibraryDetailActivity::class.java)
            intent.putExtra(CourseLibraryDetailActivity.COURSE_DETAIL_BEAN, courseBean)
            startActivity(intent)
        }
        // Runs only after both adapters exist, because the tab listener it may trigger writes to
        // classifyAdapter.
        initRefreshListData(selectTabIndex)
        swipeRefreshLayout.setOnRefreshLoadMoreListener(object : SimpleRefreshLayout.OnRefreshLoadMoreListener {

            override fun onRefresh() {
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    swipeRefreshLayout.finishRefresh()
                    return
                }
                // Pull-to-refresh always restarts from page 0 so the response replaces the list.
                mPageIndex = 0
                onRefreshListData()
            }

            override fun onLoadMore() {
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    swipeRefreshLayout.finishRefresh()
                    return
                }
                // Advanced before the request so onRefreshListData asks for the next page; the
                // failure callback steps it back.
                mPageIndex++
                onRefreshListData()
            }
        })
    }

    /**
     * Selects the starting tab, index 0 when selectTabIndex is null, then resets the
     * classification row from the current subject and loads. A tab whose id matches
     * mSelectSubject's code returns early in the listener, so the onRefreshListData call here is
     * the one that loads.
     */
    private fun initRefreshListData(selectTabIndex: Int?) {
        //初始化学科TAB状态
        tabLayout.selectTab(tabLayout.getTabAt(selectTabIndex ?: 0))
        //初始化学科分类状态
        classifyAdapter.setNewInstance(mSelectSubject?.classifyList?.toMutableList())
        //列表刷新数据
        onRefreshListData()
    }

    private fun onRefreshListData() {
        // Example: after two load-mores mPageIndex is 2, so the returned content is appended;
        // after a refresh it is 0 and the content replaces the list. On later pages a null
        // response or null content leaves the list unchanged.
        CourseLibraryReqManger.getCourseLibraryMyCourse(
            page = mPageIndex,
            stages = mSelectStage?.stageCode,
            subjects = mSelectSubject?.subjectCode,
            classify = mSelectClassify?.itemId,
            successInvoke = {
                if (mPageIndex == 0) {
                    courseAdapter.setNewInstance(it?.content)
                } else {
                    it?.content?.let { data ->
                        courseAdapter.addData(data)
                    }
                }
                swipeRefreshLayout.finishRefresh()
            },
            failureInvoke = {
                // A failed later page is asked for again by the next load-more.
                if (mPageIndex > 0) mPageIndex--
                swipeRefreshLayout.finishRefresh()
                ToastUtils.showShort(it)
            }
        )
    }

    /**
     * Binds one classification item and highlights it when its itemId equals mSelectClassify's.
     * Being an inner class, it reads the activity's selection at bind time rather than holding its
     * own copy.
     */
    inner class ClassifyAdapter(data: MutableList<CourseLibraryClassify>?) :
        BaseQuickAdapter<CourseLibraryClassify, BaseViewHolder>(R.layout.item_library_classify, data) {
        override fun convert(holder: BaseViewHolder, classify: CourseLibraryClassify) {
            val tvCategoryName = holder.getView<AppCompatTextView>(R.id.tv_category_name)
            tvCategoryName.text = classify.itemName
            //item显示样式
            val isCurrentClassify = mSelectClassify?.itemId == classify.itemId
            tvCategoryName.isSelected = isCurrentClassify
        }
    }

}
