/*
 * Hosts the schedule and course-library pages as two fragments stacked in one container and
 * switched by hide/show rather than replace, so each keeps its state while hidden. initView reuses
 * fragments found by tag after a recreation and adds only those not yet added. It selects the
 * start tab from the intent before attaching the tab listener, then commits one transaction that
 * adds and shows the right page. The same showPage helper serves that first commit and every later
 * tab switch. Four buttons open RecommendationActivity, each with its own HomeContract title, and
 * one more opens the profile page.
 */
package com.xh.lkrdstu.ui

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.tabs.TabLayout
import com.xh.common.base.BaseActivity
import com.xh.common.simple.ISimpleView
import com.xh.common.simple.SimplePresenter
import com.xh.common.util.StatusBarUtil
import com.xh.lkrdstu.R
import com.xh.lkrdstu.ui.fragment.CourseLibraryFragment
import com.xh.lkrdstu.ui.fragment.MyCourseScheduleFragment

/**
 * Main screen: two pages, the student's schedule and the course library, switched by tabs, plus
 * entries to the recommendation lists and the profile page.
 *
 * The "tag" extra (forwarded by StartActivity) picks the first page shown: PAGE_COURSE_LIBRARY
 * opens the library, any other value (including -1 for "none") the schedule.
 */
class MainActivity : BaseActivity<ISimpleView, SimplePresenter>(), ISimpleView {

    /**
     * The PAGE_* values double as tab positions: tabs are added schedule first, library second, so
     * getTabAt(PAGE_COURSE_LIBRARY) is the library tab.
     */
    companion object {
        const val EXTRA_TAG = "tag"
        const val PAGE_MY_SCHEDULE = 0
        const val PAGE_COURSE_LIBRARY = 1
        /**
         * These tags are how findFragmentByTag finds the same instances after a recreation; with
         * other tags a recreated activity would add a second copy of each page.
         */
        private const val FRAGMENT_TAG_SCHEDULE = "main_page_my_course_schedule"
        private const val FRAGMENT_TAG_LIBRARY = "main_page_course_library"
    }

    private lateinit var tabLayout: TabLayout
    private lateinit var myCourseScheduleFragment: MyCourseScheduleFragment
    private lateinit var courseLibraryFragment: CourseLibraryFragment

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun initPresenter(): SimplePresenter {
        return SimplePresenter()
    }

    override fun initView() {
        StatusBarUtil.setMarginWithStatusBarView(findViewById(R.id.main_top_bar))
        tabLayout = findViewById(R.id.main_tab_layout)

        // After a recreation the fragment manager already holds both pages; reuse them.
        val fragmentManager = supportFragmentManager
        myCourseScheduleFragment =
            fragmentManager.findFragmentByTag(FRAGMENT_TAG_SCHEDULE) as MyCourseScheduleFragment?
                ?: MyCourseScheduleFragment()
        courseLibraryFragment =
            fragmentManager.findFragmentByTag(FRAGMENT_TAG_LIBRARY) as CourseLibraryFragment?
                ?: CourseLibraryFragment()
        // The empty-schedule button leads to the library page.
        myCourseScheduleFragment.mOnToggleCourseLibrary = {
            tabLayout.selectTab(tabLayout.getTabAt(PAGE_COURSE_LIBRARY))
        }

        tabLayout.addTab(tabLayout.newTab().setText("我的课表"))
        tabLayout.addTab(tabLayout.newTab().setText("课程库"))
        val page = pageOf(intent)
        // Selected before the listener below is attached, so this selection commits nothing
        // itself; the page is shown by the transaction committed further down.
        tabLayout.selectTab(tabLayout.getTabAt(page))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Each switch commits its own transaction; neither fragment is ever removed, only
                // hidden.
                showPage(fragmentManager.beginTransaction(), tab.position).commit()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        val transaction = fragmentManager.beginTransaction()
        // After a recreation both fragments are already added, so only the show/hide part of this
        // transaction does anything.
        if (!myCourseScheduleFragment.isAdded) {
            transaction.add(R.id.main_fragment_container, myCourseScheduleFragment, FRAGMENT_TAG_SCHEDULE)
        }
        if (!courseLibraryFragment.isAdded) {
            transaction.add(R.id.main_fragment_container, courseLibraryFragment, FRAGMENT_TAG_LIBRARY)
        }
        // Example: tag 1 gives page 1, so this single commit adds both pages, hides the schedule
        // and shows the library.
        showPage(transaction, page).commit()

        bindRecommendationEntry(R.id.main_btn_latest, HomeContract.RECOMMEND_TYPE_LATEST)
        bindRecommendationEntry(R.id.main_btn_recommend, HomeContract.RECOMMEND_TYPE_RECOMMEND)
        bindRecommendationEntry(R.id.main_btn_popular, HomeContract.RECOMMEND_TYPE_POPULAR)
        bindRecommendationEntry(R.id.main_btn_my_books, HomeContract.RECOMMEND_TYPE_MY_BOOKS)
        findViewById<TextView>(R.id.main_btn_my_page).setOnClickListener {
            startActivity(Intent(this, MyPageActivity::class.java))
        }
    }

    private fun pageOf(intent: Intent?): Int {
        // getIntExtra falls back to PAGE_MY_SCHEDULE when the extra is missing, and a null intent
        // yields null, which never equals PAGE_COURSE_LIBRARY; so missing, -1, 0 or 7 all give the
        // schedule.
        return if (intent?.getIntExtra(EXTRA_TAG, PAGE_MY_SCHEDULE) == PAGE_COURSE_LIBRARY) {
            PAGE_COURSE_LIBRARY
        } else {
            PAGE_MY_SCHEDULE
        }
    }

    /**
     * Returns the transaction uncommitted, so initView can fold its adds into the same commit;
     * every caller must commit it. Any page other than PAGE_COURSE_LIBRARY shows the schedule.
     */
    private fun showPage(transaction: FragmentTransaction, page: Int): FragmentTransaction {
        return if (page == PAGE_COURSE_LIBRARY) {
            transaction.hide(myCourseScheduleFragment).show(courseLibraryFragment)
        } else {
            transaction.hide(courseLibraryFragment).show(myCourseScheduleFragment)
        }
    }

    /**
     * The type string travels as the RECOMMENDATION_TYPE extra and is the only thing that tells
     * RecommendationActivity which list to show.
     */
    private fun bindRecommendationEntry(viewId: Int, recommendationType: String) {
        findViewById<TextView>(viewId).setOnClickListener {
            val intent = Intent(this, RecommendationActivity::class.java)
            intent.putExtra(RecommendationActivity.RECOMMENDATION_TYPE, recommendationType)
            startActivity(intent)
        }
    }
}
