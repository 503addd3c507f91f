/*
 * Shows one school stage's course library as a two-column grid of subject header rows and classify
 * rows, plus a search panel that lists matching courses. The stage is put into the arguments by
 * newInstance and read back by getBundleData. initView binds the views and listeners and then
 * builds the grid from that stage. Pull-to-refresh does not reload anything itself; it calls
 * mOnRefreshListener, and the spinner stops when the host passes a stage to setNewInstance, which
 * rebuilds the grid through loadData. Every edit of the search box starts a request, and tapping a
 * result or a classify row opens a detail or list screen.
 */
package com.xh.lkrdstu.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.base.BaseFragment
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.common.widget.SimpleRefreshLayout
import com.xh.lkrdstu.R
import com.xh.lkrdstu.adapter.CourseClassifyAdapter
import com.xh.lkrdstu.bean.CourseLibraryStage
import com.xh.lkrdstu.bean.CourseLibrarySubject
import com.xh.lkrdstu.manager.SubjectClassifyUtil
import com.xh.lkrdstu.req.CourseLibraryReqManger
import com.xh.lkrdstu.ui.CourseAdapter
import com.xh.lkrdstu.ui.CourseLibraryDetailActivity
import com.xh.lkrdstu.ui.CourseLibraryListActivity
import com.xh.xhcore.common.util.XHActivityUtil

class CourseContentFragment : BaseFragment<ISimpleView, SimplePresenter>(), ISimpleView {

    /**
     * The stage now on screen. When it is null the grid is empty; otherwise its stageCode scopes
     * searches and classify lookups.
     */
    private var mCourseLibraryStage: CourseLibraryStage? = null
    private lateinit var recyclerView: RecyclerView
    private var swipeRefreshLayout: SimpleRefreshLayout? = null
    private var courseClassifyAdapter: CourseClassifyAdapter? = null

    private lateinit var searchContainer: ConstraintLayout
    private lateinit var searchEditText: AppCompatEditText
    private lateinit var btnCloseSearch: AppCompatImageView
    private lateinit var recyclerViewSearch: RecyclerView
    private var searchAdapter: CourseAdapter? = null

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    override fun getBundleData() {
        mCourseLibraryStage = arguments?.getParcelable<CourseLibraryStage>("select_school_stage")
    }

    override fun initView() {
        recyclerView = mRootView.findViewById(R.id.recyclerViewCourse)
        swipeRefreshLayout = mRootView.findViewById(R.id.swipeRefreshLayout)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        courseClassifyAdapter = CourseClassifyAdapter(arrayListOf())
        recyclerView.adapter = courseClassifyAdapter
        searchContainer = findViewById(R.id.searchContainer)
        searchEditText = findViewById(R.id.searchInput)
        btnCloseSearch = findViewById(R.id.btn_close_search)
        recyclerViewSearch = findViewById(R.id.recyclerViewSearch)
        swipeRefreshLayout?.setOnRefreshLoadMoreListener(object : SimpleRefreshLayout.OnRefreshLoadMoreListener {
            override fun onRefresh() {
                // With no network the spinner is stopped at once. Otherwise it keeps running until
                // loadData calls finishRefresh.
                if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                    swipeRefreshLayout?.finishRefresh()
                    return
                }
                // The default listener does nothing, so the spinner keeps running until something
                // calls setNewInstance.
                mOnRefreshListener.invoke()
            }

            override fun onLoadMore() {

            }

        })
        // Only the grid adapter is needed here, so the grid can be built before the search views
        // are wired.
        loadData()
        btnCloseSearch.setOnClickListener {
            // Clearing the text fires onTextChanged with an empty string, which hides the result
            // list.
            searchEditText.setText("")
        }

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty query hides the list, but performSearch still runs, so when online an
                // empty query is also sent.
                recyclerViewSearch.visibility = if (s.toString().isNotEmpty()) View.VISIBLE else View.GONE
                performSearch(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        searchAdapter = CourseAdapter(arrayListOf())
        recyclerViewSearch.layoutManager = LinearLayoutManager(context)
        recyclerViewSearch.adapter = searchAdapter
        // This layout is shown whenever the result list is empty, including after a response with
        // a null list.
        searchAdapter?.setEmptyView(R.layout.layout_empty_list_data)
        searchAdapter?.setOnItemClickListener { adapter, view, position ->
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnItemClickListener
            }
            // If getItem returns null, the detail screen is started with a null extra.
            val courseLibraryDetail = searchAdapter?.getItem(position)
            val intent = Intent(context, CourseLibraryDetailActivity::class.java)
            intent.putExtra(CourseLibraryDetailActivity.COURSE_DETAIL_BEAN, courseLibraryDetail)
            startActivity(intent)
        }
        courseClassifyAdapter?.setOnItemClickListener { adapter, view, position ->
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnItemClickListener
            }
            if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
                return@setOnItemClickListener
            }
            val courseLibraryItem = courseClassifyAdapter?.data?.get(position) ?: return@setOnItemClickListener
            // Header rows only label a subject, so tapping them does nothing.
            if (courseLibraryItem.isHeader) {
                return@setOnItemClickListener
            }
            val intent = Intent().apply {
                putExtra(CourseLibraryListActivity.SELECT_SCHOOL_STAGE, mCourseLibraryStage)
                // A classify row's subjectCode holds the classify id (see loadData), so the owning
                // subject comes from the adapter by position. The classify is then resolved from
                // the stage code, the subject code and that id.
                val subject = courseClassifyAdapter?.getSubjectByClassifyPosition(position)
                putExtra(CourseLibraryListActivity.SELECT_SUBJECT, subject)
                putExtra(CourseLibraryListActivity.SELECT_CLASSIFY, SubjectClassifyUtil.getClassifyByClassifyId(mCourseLibraryStage?.stageCode, subject?.subjectCode, courseLibraryItem.subjectCode))
            }
            XHActivityUtil.startActivity(context, CourseLibraryListActivity::class.java, intent)
        }
    }

    // Flattens each subject into a header row followed by one row per classify
    private fun loadData() {
        val listItem = arrayListOf<CourseLibrarySubject>()
        mCourseLibraryStage?.subjectList?.forEach { subject ->
            subject.isHeader = true
            listItem.add(subject)
            subject.classifyList?.forEach {
                // Classify rows hold the classify id in subjectCode; a tap resolves the owning
                // subject by position.
                listItem.add(CourseLibrarySubject(subjectCode = it.itemId, subjectName = it.itemName, isHeader = false, courseCount = it.courseCount))
            }
        }
        courseClassifyAdapter?.setList(listItem)
        // Runs on the first load and on every stage swap, and ends any refresh that is still
        // showing.
        swipeRefreshLayout?.finishRefresh()
    }


    private fun performSearch(query: String) {
        // When offline no request is made, and the earlier results stay on screen.
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            return
        }
        CourseLibraryReqManger.getCourseLibraryMyCourse(0, mCourseLibraryStage?.stageCode, null, null, query,
            10000, {
                // Each response replaces the whole result list. A null response gives a null list.
                // An answer for an older query than the text now in the box is dropped.
                if (query != searchEditText.text.toString()) return@getCourseLibraryMyCourse
                searchAdapter?.setNewInstance(it?.content)
            }, {
                // A failed request shows its message in a short toast and leaves the current
                // results unchanged.
                ToastUtils.showShort(it)
            })

    }

    /**
     * Stores the new stage and writes it into the arguments, so getBundleData reads it if the
     * fragment is recreated. If the arguments are null, that write is skipped. Before initView has
     * run, the adapter and layout are still null, so loadData changes nothing on screen and
     * initView builds the grid later. Search results are not cleared.
     */
    fun setNewInstance(courseLibraryStage: CourseLibraryStage?) {
        mCourseLibraryStage = courseLibraryStage
        arguments?.putParcelable("select_school_stage", courseLibraryStage)
        loadData()
    }


    /**
     * Called on pull-to-refresh only when the network check passes.
     */
    var mOnRefreshListener: () -> Unit = {}

    override fun layoutId(): Int {
        return R.layout.fragment_course_content
    }

    companion object {
        /**
         * Uses the same bundle key that getBundleData reads and setNewInstance overwrites.
         */
        fun newInstance(courseLibraryStage: CourseLibraryStage?): CourseContentFragment {
            return CourseContentFragment().apply {
                arguments = Bundle().also {
                    it.putParcelable("select_school_stage", courseLibraryStage)
                }
            }
        }
    }
}
