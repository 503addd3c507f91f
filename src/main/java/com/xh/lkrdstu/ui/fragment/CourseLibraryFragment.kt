/*
 * Loads the course library stages for the user's school and shows one CourseContentFragment per
 * stage in a ViewPager2, with tab titles taken from the stage names. onSwipeRefresh is the one
 * loading path, started from initView, from a click on the empty-data layout and from each page's
 * refresh listener. When DataCompareUtils finds the stage codes unchanged, the existing pages get
 * the new data in place. Otherwise the page list, the pager adapter and the tab mediator are
 * rebuilt. The latest result is kept, handed to SubjectClassifyUtil, and decides whether the empty
 * layout shows.
 */
package com.xh.lkrdstu.ui.fragment

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.xh.common.base.BaseFragment
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.lkrdstu.R
import com.xh.lkrdstu.base.UserInfoBean
import com.xh.lkrdstu.bean.CourseLibraryStage
import com.xh.lkrdstu.manager.SubjectClassifyUtil
import com.xh.lkrdstu.manager.TabLayoutSpacingHelper
import com.xh.lkrdstu.req.CourseLibraryReqManger
import com.xh.lkrdstu.utils.DataCompareUtils

class CourseLibraryFragment : BaseFragment<ISimpleView, SimplePresenter>(), ISimpleView {

    /**
     * The adapter reads pages from this list by position. It must therefore be filled before a new
     * adapter is set, and it is replaced only when the stage codes change.
     */
    private val mCourseContentFragmentList = mutableListOf<CourseContentFragment>()
    /**
     * Last successful result, and null until the first success. The next result is compared
     * against it, and on failure its emptiness alone decides the empty layout.
     */
    private var mCourseLibraryStageList: List<CourseLibraryStage>? = null
    private lateinit var includeEmptyDataLayout: ConstraintLayout
    private lateinit var tabLayout: TabLayout
    private lateinit var courseLibraryViewPager2: ViewPager2
    /**
     * Kept so the previous mediator can be detached before a rebuilt pager gets a new one.
     */
    private var mTabLayoutMediator: TabLayoutMediator? = null

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    override fun initView() {
        tabLayout = mRootView.findViewById(R.id.tabLayout)
        courseLibraryViewPager2 = mRootView.findViewById(R.id.viewPager2)
        includeEmptyDataLayout = mRootView.findViewById(R.id.include_empty_data_layout)
        includeEmptyDataLayout.setOnClickListener {
            onSwipeRefresh()
        }
        // The first load starts as soon as the views are bound.
        onSwipeRefresh()
    }

    fun onSwipeRefresh(){
        // With no network the method returns before any request, so the current pages and the
        // empty layout stay as they are.
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            return
        }
        CourseLibraryReqManger.getCourseLibraryClassifyList(
            schoolId = UserInfoBean.mSchoolId,
            successInvoke = {result ->
                // An answer that arrives after the fragment has left its activity has no pager
                // to fill.
                if (!isAdded) return@getCourseLibraryClassifyList
                if (DataCompareUtils.compareStageCodes(this.mCourseLibraryStageList,result)) {
                    // Unchanged codes keep the current pages, so each page just receives the stage
                    // at its own index. The pager position and the tabs survive a refresh.
                    mCourseContentFragmentList.forEachIndexed { index, courseContentFragment ->
                        courseContentFragment.setNewInstance(result?.get(index))
                    }
                } else {
                    // Changed codes discard the old pages and build one new page per returned
                    // stage, in result order.
                    mCourseContentFragmentList.clear()
                    result?.forEach {  courseLibraryStage->
                        val courseContentFragment = CourseContentFragment.newInstance(courseLibraryStage = courseLibraryStage)
                        // A refresh inside any page reloads the whole stage list, not just that
                        // page.
                        courseContentFragment.mOnRefreshListener = {
                            onSwipeRefresh()
                        }
                        mCourseContentFragmentList.add(courseContentFragment)
                    }
                    // A fresh adapter makes the pager take its pages from the refilled list
                    // instead of keeping pages from the old one.
                    courseLibraryViewPager2.adapter = CourseLibraryPagerAdapter(requireActivity())
                    setTabLayout(result)
                }
                this.mCourseLibraryStageList = result
                SubjectClassifyUtil.setSubjectCategoryList(this.mCourseLibraryStageList)
                includeEmptyDataLayout.visibility = if (mCourseLibraryStageList.isNullOrEmpty()) View.VISIBLE else View.GONE
            },
            failureInvoke = {message ->
                includeEmptyDataLayout.visibility = if (mCourseLibraryStageList.isNullOrEmpty()) View.VISIBLE else View.GONE
                ToastUtils.showShort(message)
            }
        )
    }

    private fun setTabLayout(courseLibraryStageList: List<CourseLibraryStage>?) {
        // The previous mediator's tab and page listeners are removed before a new one attaches.
        mTabLayoutMediator?.detach()
        mTabLayoutMediator = TabLayoutMediator(tabLayout, courseLibraryViewPager2) { tab, position ->
            if (position < (courseLibraryStageList?.size ?: 0)) {
                tab.text = courseLibraryStageList?.get(position)?.stageName
            }
        }.also { it.attach() }
        // Spacing is applied after attach, which is when the mediator creates the tabs it acts on.
        TabLayoutSpacingHelper.setTabSpacing(tabLayout, R.dimen.dp_20)
    }

    override fun getBundleData() {
    }

    override fun layoutId(): Int {
        return R.layout.fragment_course_library
    }

    inner class CourseLibraryPagerAdapter(fragmentActivity: FragmentActivity) :
        FragmentStateAdapter(fragmentActivity) {
        /**
         * The count follows the page list, so three stages give three pages and three tabs.
         */
        override fun getItemCount(): Int = mCourseContentFragmentList.size

        /**
         * Returns the stored instance, so the page shown is the same object that setNewInstance
         * updates.
         */
        override fun createFragment(position: Int): Fragment = mCourseContentFragmentList[position]
    }
}
