/*
 * Drives the schedule screens under Robolectric against the test course server: the main page's
 * subject tabs and lists, load-more paging, the empty state, the history list, the course detail
 * page and its lesson grid corners, moving a schedule to history and back, and the list-compare
 * helper. The helpers at the top build each activity with the extras it reads, read a
 * RecyclerView's adapter data as schedule ids, and force a layout so view holders exist before a
 * row is read or clicked. Several tests change server state through move. The assertions expect
 * schedules 5001, 5002, 5003 and 5005 in the current list and 5004 in history at the start.
 */
package com.xh.lkrdstu.schedule

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.MotionEvent
import android.view.MotionEvent.*
import android.view.View
import android.view.ViewGroup
import android.view.View.MeasureSpec.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.xh.lkrdstu.R.id.*
import com.xh.lkrdstu.R.drawable.*
import com.xh.lkrdstu.ServerTest
import com.xh.lkrdstu.bean.*
import com.xh.lkrdstu.req.MyScheduleReqManager
import com.xh.lkrdstu.studesktop.ui.StudentDeskTopActivity
import com.xh.lkrdstu.ui.*
import com.xh.lkrdstu.ui.fragment.*
import com.xh.lkrdstu.utils.DataCompareUtils
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

class ScheduleTest : ServerTest() {
    /**
     * Builds MainActivity through setup() with the tag extra; tag 1 opens on the course library,
     * as mainPageByTagAndEntries checks.
     */
    fun main(tag: Int = 0) = buildActivity(MainActivity::class.java, Intent().putExtra("tag", tag)).setup().get()
    /**
     * The schedule id goes in as a Long extra under scheduleId, the same key the list rows put
     * into their intents.
     */
    fun detail(id: Long) = buildActivity(CourseDetailActivity::class.java, Intent().putExtra("scheduleId", id)).setup().get()
    /**
     * Returns null when v is null, so a missing page fragment only fails at a later !!.
     */
    fun ls(v: View?, id: Int = my_schedule_content_recycler_view) = v?.findViewById<RecyclerView>(id)
    /**
     * Gives the ids in display order, or null while the list or its adapter is missing, so a
     * waitFor condition just compares unequal until data arrives.
     */
    fun ids(rv: RecyclerView?) = (rv?.adapter as BaseQuickAdapter<*, *>?)?.data?.map { (it as ScheduleInfoDTO).scheduleId }
    /**
     * The all tab's fragment carries no SubjectInfoDTO, so a null name selects it: page(a, null)
     * is the full list.
     */
    fun page(a: MainActivity, name: String?) = a.supportFragmentManager.fragments.filterIsInstance<MyScheduleContentFragment>()
        .firstOrNull { (it.arguments?.get("subjectInfoDTO") as SubjectInfoDTO?)?.subjectName == name }
    /**
     * Lays the list out at 3000 px square so the adapter binds holders; without a layout pass the
     * holder for position i may not exist and the !! throws.
     */
    fun row(rv: RecyclerView, i: Int): View {
        val m = makeMeasureSpec(3000, EXACTLY)
        rv.measure(m, m); rv.layout(0, 0, 3000, 3000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }
    fun next(a: Activity) = shadowOf(a).nextStartedActivity!!
    /**
     * Throws if MainActivity holds no CourseLibraryFragment, rather than returning false.
     */
    fun lib(a: MainActivity) = a.supportFragmentManager.fragments.first { it is CourseLibraryFragment }.isVisible
    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Takes a schedule out of the current list through the real request manager, as later tests
     * show by its disappearance. The failure callback is empty, so a failed call only leaves done
     * false.
     */
    fun move(id: Long) {
        var done = false
        MyScheduleReqManager.moveScheduleFromHistory(MoveCourseToHistoryReqBean(true, id), { done = true }, {})
        waitFor { done }
    }
    @Test
    fun mainPageByTagAndEntries() {
        // Tag 1 selects the course library at launch; the my-page button then starts
        // MyPageActivity.
        val a = main(1)
        assertTrue(lib(a))
        click(a, main_btn_my_page)
        assertEquals(MyPageActivity::class.java.name, next(a).component!!.className)
    }
    @Test
    fun scheduleTabsRowsAndHistory() {
        val a = main()
        val tabs = a.findViewById<TabLayout>(tabLayout)
        // One all tab plus one tab per subject gives three tabs with this data.
        waitFor { tabs.tabCount == 3 }
        assertEquals(listOf("全部", "数学", "英语"), (0..2).map { tabs.getTabAt(it)!!.text.toString() })
        val all = ls(page(a, null)?.view)!!
        // 5004 is absent because it starts in history (see historyOpensSchedules).
        waitFor { ids(all) == listOf(5005L, 5003L, 5002L, 5001L) }
        // Row 1 is schedule 5003; name and tag text are joined with a space so both views are
        // checked at once.
        val r = row(all, 1)
        assertEquals("有理数运算 自排", text(r, my_schedule_item_tv_name) + " " + text(r, my_schedule_item_tv_tag))
        r.performClick()
        // 0 is the default, so a missing scheduleId extra fails the assert.
        assertEquals(5003L, next(a).getLongExtra("scheduleId", 0))
        tabs.getTabAt(1)!!.select()
        // The second tab's subject page holds only 5003 and 5001 of the four.
        waitFor { ids(ls(page(a, "数学")?.view)) == listOf(5003L, 5001L) }
        click(a, historyButton)
        assertEquals(HistoryActivity::class.java.name, next(a).component!!.className)
    }
    @Test
    @Config(qualifiers = "w800dp-h1600dp-mdpi")
    fun loadMoreAppendsNextPage() {
        var saved = 0
        "1245678".forEach { MyScheduleReqManager.saveStudentSelfSchedule(StudentScheduleRequest("CN100$it"), { saved++ }, {}) }
        waitFor { saved == 7 }
        val a = main()
        val all = ls(page(a, null)!!.view)
        // 4 seeded plus 7 saved makes 11 schedules, but only 10 appear, so the first page holds 10
        // and the 11th needs a load-more.
        waitFor { ids(all)?.size == 10 }
        // Runs pending main-looper work so the rows are in place before canScrollVertically is
        // checked.
        shadowOf(getMainLooper()).idle()
        assertFalse(all!!.canScrollVertically(1)) // the first page does not fill the list: only a drag reaches more
        // Down time and event time are both 0, and x is fixed at 100 px.
        fun touch(action: Int, y: Float) = all.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        // Down at 600, two moves up to 200, then up: an upward drag of 400 px.
        listOf(ACTION_DOWN to 600f, ACTION_MOVE to 400f, ACTION_MOVE to 200f, ACTION_UP to 200f).forEach { touch(it.first, it.second) }
        waitFor { ids(all)?.size == 11 }
        // The one remaining schedule arrives with the second page, and 5001 ends the list.
        assertEquals(5001L, ids(all)!!.last())
    }
    @Test
    fun emptyScheduleLeadsToLibrary() {
        // Moves all four current schedules out, so the main list loads empty.
        listOf(5001L, 5002L, 5003L, 5005L).forEach { move(it) }
        val a = main()
        val empty = a.findViewById<View>(layout_empty_course)
        waitFor { empty.visibility == View.VISIBLE }
        // The confirm button in the empty layout switches the main page to the course library.
        click(a, btn_confirm)
        waitFor { lib(a) }
    }
    @Test
    fun subjectPageEmptiedLeavesTheOthersShown() {
        val a = main()
        val tabs = a.findViewById<TabLayout>(tabLayout)
        waitFor { tabs.tabCount == 3 }
        tabs.getTabAt(2)!!.select()
        waitFor { ids(ls(page(a, "英语")?.view)) == listOf(5005L, 5002L) }
        // Kept so the same list can still be checked after its tab is removed.
        val english = ls(page(a, "英语")?.view)
        // Empties this subject on the server only; the page keeps the old rows until a refresh.
        listOf(5002L, 5005L).forEach { move(it) }
        // A pull on the English tab: the pull's own animation needs drawing, so its listener is run as it would.
        val pull = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        (pull.apply { isAccessible = true }.get(a.findViewById(swipeRefreshLayout))
            as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After the refresh the English page is empty and its tab is gone, leaving the all tab and
        // one subject.
        waitFor { ids(english)?.isEmpty() == true && tabs.tabCount == 2 }
        // The other subject still has schedules, so the whole-page empty layout stays hidden.
        assertEquals(View.GONE, a.findViewById<View>(layout_empty_course).visibility)
    }
    @Test
    fun historyOpensSchedules() {
        val h = buildActivity(HistoryActivity::class.java).setup().get()
        val rv = ls(h.window.decorView, history_recycler_view)!!
        // Only 5004 starts in history.
        waitFor { ids(rv) == listOf(5004L) }
        row(rv, 0).performClick()
        assertEquals(5004L, next(h).getLongExtra("scheduleId", 0))
    }
    @Test
    fun detailAndLesson() {
        val d = detail(5001)
        val v = d.window.decorView
        waitFor { text(v, tv_course_name) == "七年级数学·方程专题" }
        // Checks the self tag, accuracy, listening time, edit button label and teacher message in
        // one list; the message must equal the comment the server stores for 5001.
        assertEquals(listOf("精排", "85%", "10分钟", "移出课表", server.schedule(5001).get("comment").asString),
            listOf(tv_self_tag, tv_average_accuracy_rate, tv_average_listening_time, editButton,
                teacherMessageTextView).map { text(v, it) })
        val grid = ls(v, recyclerViewProgress)!!
        // Of the three progress cells, only the first is selected.
        assertEquals(listOf(true, false, false), (0..2).map { row(grid, it).isSelected })
        row(ls(v, lectureRecyclerView)!!, 1).performClick()
        // The intent carries the schedule id, the clicked lesson as a parcelable (lesson 6002) and
        // the schedule type string.
        assertEquals(listOf(StudentDeskTopActivity::class.java.name, 5001L, 6002L, "TEACHER"), next(d).run { listOf(component!!.className,
            getLongExtra("scheduleId", 0), getParcelableExtra<LessonDetailDTO>("LessonDetailDTO")!!.lessonId, getStringExtra("scheduleType")) })
    }
    @Test
    fun gridCorners() {
        val d = detail(5001)
        val grid = ls(d.window.decorView, recyclerViewProgress)!!
        waitFor { grid.adapter!!.itemCount == 3 }
        val ad = grid.adapter as BaseQuickAdapter<LessonDetailDTO, *>
        // Replaces the grid data with n blank lessons whose lessonId is their index, then maps
        // each position to its background resource and drops the unrounded ones, leaving only the
        // corner cells.
        fun corners(n: Int): Map<Int, Int> {
            ad.setNewInstance(MutableList(n) { LessonDetailDTO(null, it.toLong(), "", null, true) })
            return (0 until n).associateWith { shadowOf(row(grid, it).background).createdFromResId }
                .filterValues { it != shape_no_rounded }
        }
        // The grid has five cells per row. With one row, n=1 rounds only position 0 with the left
        // shape, and n=5 rounds 0 left and 4 right.
        val l = shape_top_left_bottom_left_rounded
        assertEquals(mapOf(0 to l), corners(1))
        assertEquals(mapOf(0 to l, 4 to shape_top_right_bottom_right_rounded), corners(5))
        // With more rows, the first row gets top corners at 0 and 4 and the last row bottom
        // corners.
        val t = mapOf(0 to shape_top_left_rounded, 4 to shape_top_right_rounded)
        // n=10 puts the bottom corners at 5 and 9.
        assertEquals(t + mapOf(5 to shape_bottom_left_rounded, 9 to shape_bottom_right_rounded), corners(10))
        // n=12 has a last row of two (10, 11), so only position 10 gets a bottom corner.
        assertEquals(t + (10 to shape_bottom_left_rounded), corners(12))
    }
    @Test
    fun moveToHistoryAndBack() {
        // The same MainActivity stays alive through the loop, so ids(all) must update after each
        // move without a relaunch.
        val all = ls(page(main(), null)?.view)
        waitFor { ids(all)?.contains(5003L) == true }
        val hist = ls(buildActivity(HistoryActivity::class.java).setup().get().window.decorView, history_recycler_view)
        waitFor { ids(hist) == listOf(5004L) }
        // The first pass moves 5003 to history and the second moves it back.
        for (back in listOf(false, true)) {
            val d = detail(5003)
            val edit = d.findViewById<TextView>(editButton)
            waitFor { text(d.window.decorView, tv_course_name).isNotEmpty() }
            // The button label depends on whether the schedule is in the list or in history.
            assertEquals(if (back) "移回课表" else "移出课表", edit.text.toString())
            // The teacher message view is gone for 5003 in both states.
            assertEquals(View.GONE, d.findViewById<View>(teacherMessageTextView).visibility)
            edit.performClick()
            waitFor { d.isFinishing }
            // The server's history flag is true after the first pass and false after the second.
            assertEquals(!back, server.schedule(5003).get("history").asBoolean)
            // While 5003 is in history it is listed ahead of 5004.
            waitFor { ids(hist) == if (back) listOf(5004L) else listOf(5003L, 5004L) }
            waitFor { ids(all)?.contains(5003L) == back }
        }
    }
    @Test
    fun deletedScheduleDialog() {
        val all = ls(page(main(), null)?.view)
        // Waits for the first load of four rows, so the later change needs a second load.
        waitFor { ids(all)?.size == 4 }
        // 5001 leaves the list on the server only; the open main page still shows it.
        move(5001)
        // Schedule 9999 has no data, so the detail page shows the deleted-course dialog.
        val d = detail(9999)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("指定的课程已被删除", shadowOf(dialog).message.toString())
        // After the positive button the detail page finishes, and the open main list then shows
        // the three remaining schedules.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(d.isFinishing)
        waitFor { ids(all) == listOf(5005L, 5003L, 5002L) }
    }
    @Test
    fun needUpdateCases() {
        // Only the id and one text field (default "a") are set.
        fun s(id: Long, n: String = "a") = ScheduleInfoDTO(id, null, n, null, null, null, null, null, null)
        val u = DataCompareUtils::needUpdate
        // A null first list against an empty second is no change, and null against a non-empty
        // list either way is a change. The same items in another order are no change; a size
        // change, a different id, or the same id with a changed field is a change.
        assertFalse(u(null, emptyList()))
        assertTrue(u(null, listOf(s(1))))
        assertTrue(u(listOf(s(1)), null))
        assertFalse(u(listOf(s(1), s(2)), listOf(s(2), s(1))))
        assertTrue(u(listOf(s(1)), listOf(s(1), s(2))))
        assertTrue(u(listOf(s(1)), listOf(s(2))))
        assertTrue(u(listOf(s(1)), listOf(s(1, "b"))))
    }
}
