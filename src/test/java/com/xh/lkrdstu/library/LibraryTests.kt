/*
 * UI tests for the course library, recommendation lists, profile page and date picker, run through
 * Robolectric against a course server that a test can restart with edited JSON. UiTest supplies
 * view lookups and clicks that wait out the quick-click guard, while ServerTest.waitFor polls the
 * main looper because answers arrive from real threads. CourseLibraryTest covers stage tabs, the
 * subject grid, search, classified lists, course detail and joining a schedule, plus helper rules.
 * RecommendationTest covers list entries, preview routing, the profile avatar, date checks and
 * list comparison.
 */
package com.xh.lkrdstu.library

import android.app.Activity
import android.content.Intent
import android.os.*
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.SingleRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.google.gson.*
import com.xh.lkrdstu.R
import com.xh.lkrdstu.ServerTest
import com.xh.lkrdstu.adapter.CourseClassifyAdapter
import com.xh.lkrdstu.base.UserInfoBean
import com.xh.lkrdstu.bean.*
import com.xh.lkrdstu.bean.RecommendationList as RL
import com.xh.lkrdstu.manager.RecommendJumpHelper.startPreview
import com.xh.lkrdstu.manager.SubjectClassifyUtil as U
import com.xh.lkrdstu.req.CourseLibraryReqManger
import com.xh.lkrdstu.ui.*
import com.xh.lkrdstu.ui.fragment.*
import com.xh.lkrdstu.ui.fragment.DatePickerDialogFragment as DP
import com.xh.lkrdstu.utils.DataCompareUtils.compareStageCodes as same
import com.xh.lkrdstu.utils.DataCompareUtils.needUpdateRecommendations as nu
import com.xh.lkrdstu.utils.SimpleDateUtil
import org.junit.Assert.*
import org.junit.*
import com.xh.common.util.QuickClickCheckHelper
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast
import stubserver.CourseServer
import java.io.File
import java.time.Duration
import java.util.Calendar

abstract class UiTest : ServerTest() {
    // a click of an earlier test, on the clock Robolectric restarts, may still hold the 500 ms guard: take it now, then pass it
    fun idle() = QuickClickCheckHelper.getInstance().interceptQuickClickEvent().let { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) }
    fun click(v: View) = idle().also { v.performClick() }
    /**
     * rows reads the adapter's backing list, not what is laid out, so it sees rows that have not
     * been scrolled into view.
     */
    fun rows(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data
    /**
     * The row must be bound on screen; findViewHolderForAdapterPosition returns null otherwise,
     * and the !! then fails the test.
     */
    fun <T : View> RecyclerView.at(i: Int, id: Int): T = findViewHolderForAdapterPosition(i)!!.itemView.v(id)
    /**
     * Scrolls and idles first, so the holder for position i exists before its item view is
     * clicked.
     */
    fun tap(rv: RecyclerView, i: Int) {
        rv.scrollToPosition(i)
        idle()
        rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }
    fun <T : View> View.v(id: Int): T = findViewById(id)
    fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * nextStartedActivity consumes the recorded intent, so each call returns the next started
     * intent, or null.
     */
    fun next(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * setup drives the activity through create, start and resume, so views and fragments exist
     * when it returns.
     */
    inline fun <reified A : Activity> go(i: Intent? = null): A = buildActivity(A::class.java, i).setup().get()
}

class CourseLibraryTest : UiTest() {
    private fun names(rv: RecyclerView) = rows(rv).map { (it as CourseDetailBean).courseNo }
    private fun bean(i: Intent) = i.getParcelableExtra<CourseDetailBean>("course_detail_bean")!!.courseNo

    /**
     * Restarts the server on a temporary copy of stubs/server/data.json after edit has changed the
     * parsed root, and points stub.server.url at the new port.
     */
    private fun serve(edit: (JsonObject) -> Unit) {
        server.stop()
        val d = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject.also(edit)
        server = CourseServer.start(0, File.createTempFile("dat", ".json").apply { deleteOnExit(); writeText("$d") }.toPath())
        System.setProperty("stub.server.url", server.baseUrl())
    }

    /**
     * tag 1 is PAGE_COURSE_LIBRARY, so the library is the visible page.
     */
    private fun open() = go<MainActivity>(Intent().putExtra("tag", 1))
    private fun lib(m: MainActivity) = m.supportFragmentManager.fragments.first { it is CourseLibraryFragment } as CourseLibraryFragment
    private fun grid(m: MainActivity): RecyclerView {
        // Waits twice: first for a CourseContentFragment that has a view, then for its grid to
        // hold rows.
        waitFor { m.supportFragmentManager.fragments.any { it is CourseContentFragment && it.view != null } }
        return m.supportFragmentManager.fragments.first { it is CourseContentFragment }.requireView().v<RecyclerView>(R.id.recyclerViewCourse)
            .also { g -> waitFor { rows(g).isNotEmpty() } }
    }

    @Test
    fun stagesTabsEmptyRetry() {
        // An empty stages array must bring up the empty view; serve { } then restores the unedited
        // data before the retry click.
        serve { it.add("stages", JsonArray()) }
        val main = open()
        val root = lib(main).requireView()
        val empty = root.v<View>(R.id.include_empty_data_layout)
        waitFor { empty.visibility == View.VISIBLE }
        serve { }
        click(empty)
        val tabs = root.v<TabLayout>(R.id.tabLayout)
        waitFor { tabs.tabCount == 2 }
        // After the retry, the two stage tabs appear and the empty view is gone.
        assertEquals(listOf("初中", "高中", View.GONE), listOf(tabs.getTabAt(0)!!.text, tabs.getTabAt(1)!!.text, empty.visibility))
    }

    @Test
    fun gridAndSearch() {
        val main = open()
        val grid = grid(main)
        // Each row reads as subjectName followed by courseCount, in server order.
        assertEquals("数学3 同步精讲2 专题突破1 英语2 阅读写作1 听说训练1 物理1 实验探究1",
            rows(grid).joinToString(" ") { (it as CourseLibrarySubject).run { "$subjectName$courseCount" } })
        // Expects row 0's header with top margin 0 and row 3's with 10.
        assertEquals(listOf(0, 10), listOf(0, 3).map { (grid.at<View>(it, R.id.cl_course_header).layoutParams as ViewGroup.MarginLayoutParams).topMargin })
        val page = lib(main).requireView()
        val input = page.v<TextView>(R.id.searchInput)
        val found = page.v<RecyclerView>(R.id.recyclerViewSearch)
        // Setting the text alone must start the search; the result list is polled until it holds
        // only CN1001.
        input.text = "方程"
        waitFor { names(found) == listOf("CN1001") }
        tap(found, 0)
        assertEquals("CN1001", bean(next(main)))
        click(page.v(R.id.btn_close_search))
        // Closing the search is expected to empty the input and hide the results.
        assertEquals("" to View.GONE, "${input.text}" to found.visibility)
        var any: Any? = null // no stage filter: every stage is searched
        // Success stores the course numbers and failure stores the message, so waitFor ends either
        // way and the assertion tells the two apart.
        CourseLibraryReqManger.getCourseLibraryMyCourse(0, null, null, null, "方程", 20, { any = it.content?.map { c -> c.courseNo } }, { any = it })
        waitFor { any != null }
        assertEquals(listOf("CN1001"), any)
    }

    @Test
    fun leaveBeforeStagesArrive() {
        // The activity is created and destroyed inside synchronized(server); the test then passes
        // once the success callback is logged after the activity is gone, without a crash.
        synchronized(server) { buildActivity(MainActivity::class.java, Intent().putExtra("tag", 1)).setup().pause().stop().destroy() }
        waitFor { ShadowLog.getLogsForTag(CourseLibraryReqManger.TAG).any { "successCallBack" in it.msg } }
    }

    @Test
    fun classifyList() {
        serve { d ->
            val cs = d.getAsJsonArray("courses")
            // Appends 20 copies of the course at index 4 numbered X0 to X19, then removes the
            // entry at index 5.
            repeat(20) { cs.add(cs[4].deepCopy().asJsonObject.apply { addProperty("courseNo", "X$it") }) }
            cs.remove(5)
        }
        val main = open()
        // Tapping row 5 of the grid must start CourseLibraryListActivity, which is then built from
        // that intent.
        tap(grid(main), 5)
        val act = go<CourseLibraryListActivity>(next(main))
        val tabs = act.v<TabLayout>(R.id.tabLayout)
        // Title, the three subject tabs and selected tab index 1 are checked as one string.
        assertEquals("初中课程列表 数学英语物理 1", "${act.v<TextView>(R.id.tv_course_library_list_title).text} " +
            (0..2).joinToString("") { "${tabs.getTabAt(it)!!.text}" } + " ${tabs.selectedTabPosition}")
        val chips = act.v<RecyclerView>(R.id.recyclerViewCategory)
        val list = act.v<RecyclerView>(R.id.recyclerViewCourse)
        // The first load holds 20 rows; scrolling far down must load exactly one more.
        waitFor { rows(list).size == 20 }
        assertTrue(chips.at<View>(1, R.id.tv_category_name).isSelected)
        list.scrollBy(0, 100000)
        waitFor { rows(list).size == 21 }
        // Tab 0 reloads the list for its subject, and chip 1 narrows it further.
        tabs.getTabAt(0)!!.select()
        waitFor { names(list) == listOf("CN1001", "CN1003") }
        tap(chips, 1)
        waitFor { names(list) == listOf("CN1002") }
        tap(list, 0)
        assertEquals("CN1002", bean(next(act)))
        tabs.getTabAt(2)!!.select()
        // Tab 2 is expected to end with an empty view instead of rows.
        waitFor { (list.adapter as BaseQuickAdapter<*, *>).hasEmptyView() }
    }

    @Test
    fun detailJoin() {
        val main = go<MainActivity>()
        // Collects schedule ids from every schedule page that has a view, so the new schedule is
        // found on whichever page lists it.
        val sched = { main.supportFragmentManager.fragments.filterIsInstance<MyScheduleContentFragment>()
            .mapNotNull { it.view }.flatMap { rows(it.v(R.id.my_schedule_content_recycler_view)) }.map { (it as ScheduleInfoDTO).scheduleId } }
        waitFor { sched().isNotEmpty() }
        // An empty intro must hide the introduction view.
        val i = Intent().putExtra("course_detail_bean", Gson().fromJson("""{"courseNo":"CN1001","name":"方程","intro":""}""", CourseDetailBean::class.java))
        var d = go<CourseLibraryDetailActivity>(i)
        assertEquals("方程" to View.GONE, d.v<TextView>(R.id.tv_course_title).text to d.v<View>(R.id.tv_course_introduce).visibility)
        val join = d.v<TextView>(R.id.btn_start_autonomous_learning)
        // Before joining, the button is selected, shows its join text, and three lectures are
        // listed.
        waitFor { join.isSelected && join.text == "加入课表" && rows(d.v(R.id.recyclerViewLecture)).size == 3 }
        click(d.v(R.id.btn_preview))
        assertTrue(next(d).component!!.className.endsWith("InstructionForJoinScheduleActivity"))
        // Joining must finish the detail screen and start one carrying scheduleId 5102, which then
        // has to show up in the schedule rows.
        click(join)
        waitFor { d.isFinishing }
        assertEquals(5102L, next(d).getLongExtra("scheduleId", 0))
        waitFor { 5102L in sched() }
        // A second detail screen for the same course must show the already-added text and open the
        // same schedule.
        d = go<CourseLibraryDetailActivity>(i)
        val seen = d.v<TextView>(R.id.btn_start_autonomous_learning)
        val lectures = d.v<RecyclerView>(R.id.recyclerViewLecture)
        waitFor { seen.text == "此课已添加，在课表中查看" && rows(lectures).size == 3 }
        click(seen)
        assertEquals(5102L, next(d).getLongExtra("scheduleId", 0))
        // Lecture 1's first two materials are labelled 文档 and 作业; tapping the first must start a
        // PDF preview carrying course, lecture and material numbers.
        tap(lectures, 1)
        val l = go<CourseLibraryLectureDetailActivity>(next(d))
        val mats = l.v<RecyclerView>(R.id.lecture_detail_recycler_view)
        assertEquals("文档作业", (0..1).joinToString("") { mats.at<TextView>(it, R.id.lecture_material_tv_type).text })
        tap(mats, 0)
        waitFor { shadowOf(l).peekNextStartedActivity() != null }
        val pdf = next(l)
        assertEquals("true CN1001/L1001-2/M1001-2-1", "${pdf.getBooleanExtra("isStuCourseLibPreviewPdf", false)} " +
            pdf.getParcelableExtra<RecommendationBean>("RecommendationBean")!!.run { "$courseNo/$lectureNo/$materialNo" })
    }

    @Test
    fun rules() {
        // su and st build minimal subjects and stages; both stages set below share stage code 2.
        fun su(code: Int, id: Int = 0) = CourseLibrarySubject(listOf(CourseLibraryClassify(id, "c$id")), code, "s$code", id > 0)
        fun st(code: Int, vararg s: CourseLibrarySubject) = CourseLibraryStage(code, "t", s.toList())
        // Expected: stage 2 lists subject [2], stage 9 lists nothing, subject 7 is null, and
        // classify 301 under stage 2, subject 3 is named c301.
        U.setSubjectCategoryList(listOf(st(2, su(2, 201)), st(2, su(3, 301))))
        assertEquals("[2] [] null c301", "${U.getSubjectsByStageCode(2).map { it.subjectCode }} ${U.getSubjectsByStageCode(9)
            } ${U.getSubjectBySubjectCode(2, 7)} ${U.getClassifyByClassifyId(2, 3, 301)!!.itemName}")
        // Order must not matter: stages 2,3 match 3,2, and two nulls match; a list against null,
        // or differing codes, must not.
        assertTrue(same(null, null) && same(listOf(st(2), st(3)), listOf(st(3), st(2))))
        assertFalse(same(listOf(st(2)), null) || same(listOf(st(2), st(3)), listOf(st(2), st(4))))
        val h = su(3, 1)
        assertEquals(listOf(null, h), listOf(0, 2).map { CourseClassifyAdapter(mutableListOf(su(2, 1), h, su(0))).getSubjectByClassifyPosition(it) })
    }
}

class RecommendationTest : UiTest() {
    private fun open(i: Intent) = go<RecommendationActivity>(i).v<RecyclerView>(R.id.recyclerViewCourse)
    private fun type(t: String) = Intent().putExtra(RecommendationActivity.RECOMMENDATION_TYPE, t)

    @Test
    fun entries() {
        val main = go<MainActivity>()
        // Each entry is expected to open RecommendationActivity with its title, a row count and
        // the first row's material number.
        for ((id, want) in listOf(R.id.main_btn_latest to "最新上架 21 M1008-2-1", R.id.main_btn_recommend to "编辑推荐 4 M1001-1-2",
                R.id.main_btn_popular to "热门课程 3 M1001-1-2", R.id.main_btn_my_books to "我的书架 2 M1004-1-1")) {
            click(main.v(id))
            val rv = open(next(main))
            waitFor { rows(rv).isNotEmpty() }
            assertEquals(want, "${rv.rootView.v<TextView>(R.id.tv_recommendation).text} ${rows(rv).size} ${(rows(rv)[0] as RecommendationBean).materialNo}")
        }
    }

    @Test
    fun preview() {
        val rv = open(type(HomeContract.RECOMMEND_TYPE_LATEST))
        waitFor { rows(rv).isNotEmpty() }
        val r0 = rows(rv)[0] as RecommendationBean
        val app = shadowOf(rv.context as Activity)
        // For type codes 8, 1 and 0 the first row of that type is tapped; the check reads the
        // started class's short name, the PDF and MP4 flags, and the URL relative to the server,
        // the work case having no component.
        for ((t, want) in listOf(8 to "StuPdfPreviewActivity truefalse /files/sample.pdf",
                1 to "StuVideoPreviewActivity falsetrue /files/sample.mp4", 0 to "null falsefalse /work/WORK-0004")) {
            val i = rows(rv).indexOfFirst { (it as RecommendationBean).type == t }
            tap(rv, i)
            waitFor { app.peekNextStartedActivity() != null }
            val s = app.nextStartedActivity
            assertEquals(want, "${s.component?.className?.substringAfterLast('.')} ${s.getBooleanExtra("isStuCourseLibPreviewPdf", false)}" +
                "${s.getBooleanExtra("isStuCourseLibPreviewMp4", false)} ${(s.getStringExtra("testUrl") ?: s.dataString)!!.removePrefix(server.baseUrl())}")
        }
        // Copies of row 0 with empty content, or with unsupported type 5, must show a toast
        // instead of starting anything.
        startPreview(rv.context, r0.copy(content = ""))
        assertEquals("资源id为空", toast())
        startPreview(rv.context, r0.copy(type = 5))
        assertEquals("材料类型不支持", toast())
        // The bad token is cleared in finally, so later tests sign in normally.
        System.setProperty("stub.user.token", "bad")
        try {
            open(type(HomeContract.RECOMMEND_TYPE_POPULAR))
            waitFor { toast() == "未登录或登录已失效" }
        } finally {
            System.clearProperty("stub.user.token")
        }
    }

    @Test
    fun myPage() {
        // User id 10001 expects avatar tx_st_2 and an empty id tx_st_1; name, school and version
        // text are the same for both.
        for ((id, res) in listOf("10001" to R.drawable.tx_st_2, "" to R.drawable.tx_st_1)) {
            UserInfoBean.mUserId = id
            val p = go<MyPageActivity>()
            assertEquals("张小明 实验中学 v1.1.4.20250908", listOf(R.id.studentNameTextView, R.id.studentInfoTextView,
                R.id.versionNumberTextView).joinToString(" ") { p.v<TextView>(it).text })
            // Reads the Glide request kept in the view's tag, and its private model field by
            // reflection, to see which drawable was asked for.
            val req = p.v<View>(R.id.studentAvatar).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
            assertEquals(res, SingleRequest::class.java.getDeclaredField("model").apply { isAccessible = true }.get(req))
        }
    }

    @Test
    fun datePicker() {
        val host = go<MyPageActivity>()
        val got = mutableListOf<Long>()
        val end = SimpleDateUtil.getEndOfTodayTimestamp()
        // day(n) is the end of today moved n days, so day(-1) is yesterday's last millisecond.
        fun day(n: Int) = Calendar.getInstance().run { timeInMillis = end; add(Calendar.DAY_OF_MONTH, n); timeInMillis }
        fun show(at: Long?) = DP().apply {
            if (at != null) arguments = Bundle().apply { putLong(DP.ARG_SELECTED_DATE, at) }
            onDateSelectedListener = { got += it }
            show(host.supportFragmentManager, "d")
            idle()
        }
        fun DP.ok() = click(requireView().v(R.id.confirm_button))
        // Yesterday must be refused: the error toast shows and the dialog stays; cancel then
        // closes it with no callback.
        var f = show(day(-1))
        f.ok()
        assertTrue(toast() == DP.ERROR_MESSAGE && f.isAdded)
        click(f.requireView().v(R.id.cancel_button))
        idle()
        assertTrue(!f.isAdded && got.isEmpty())
        // No argument, and one hour before today's end, are both expected to report the end of
        // today; day(3) reports itself and closes the dialog.
        show(null).ok()
        show(end - 3600000).ok()
        f = show(day(3))
        f.ok()
        idle()
        assertEquals(listOf(end, end, day(3)), got)
        assertFalse(f.isAdded)
    }

    @Test
    fun needUpdateRecommendations() {
        val b = RecommendationBean("c", 8, "C", "L", "M1", "n", 1, null)
        val b2 = b.copy(materialNo = "M2")
        // l puts p as the only element of the third list and the given beans as the last list; r
        // fills the first argument.
        fun l(vararg my: RecommendationBean, p: RecommendationBean = b, r: RL.Records? = null) =
            RL(r, null, mutableListOf(p), null, null, my.toMutableList())
        assertFalse(nu(null, null) || nu(l(b, b2), l(b2, b, r = RL.Records(null, null, null, mutableListOf(b)))))
        assertTrue(nu(null, l()) && nu(l(b), l(b2)) && nu(l(b), l(b, b2)) && nu(l(b), l(b, p = b2)))
    }
}
