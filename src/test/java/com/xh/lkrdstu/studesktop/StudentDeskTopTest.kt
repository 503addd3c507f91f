/*
 * Exercises the student desk page for lessons of schedule 5001. It covers the header fields, the
 * PDF, video and homework task rows, the start-study call, next-task messages, refresh, error
 * toasts, and the homework report web page with its script values and camera file chooser. Each
 * test opens the page through open, which waits for the expected number of task rows. Rows are
 * read after a forced layout. Clicks go through click to space them out for the quick-click guard,
 * and started takes the next launched intent.
 */
package com.xh.lkrdstu.studesktop

import android.Manifest.permission.CAMERA
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.common.util.ContextMessage
import com.xh.common.util.QuickClickCheckHelper
import com.xh.lkrdstu.R
import com.xh.lkrdstu.ServerTest
import com.xh.lkrdstu.bean.LessonDetailDTO
import com.xh.lkrdstu.studesktop.adapter.StudentDeskTopTaskAdapter
import com.xh.lkrdstu.studesktop.bean.MaterialInfoDTO
import com.xh.lkrdstu.studesktop.ui.*
import com.xh.lkrdstu.ui.CourseDetailActivity
import com.xh.lkrdstu.utils.SimpleDateUtil
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast
import java.math.BigInteger
import java.net.URL
import java.security.MessageDigest
import java.time.Duration

class StudentDeskTopTest : ServerTest() {
    lateinit var a: StudentDeskTopActivity
    /**
     * Read fresh on each use, so it follows whichever activity a currently holds.
     */
    val rows get() = list(R.id.recycleTaskList).adapter as StudentDeskTopTaskAdapter

    /**
     * Replaces a and waits for n task rows; n is 0 for a lesson that fails to load.
     */
    fun open(i: Intent, n: Int = 2) {
        a = buildActivity(StudentDeskTopActivity::class.java, i).setup().get()
        waitFor { rows.itemCount == n }
    }

    /**
     * The schedule id is always 5001, whatever lesson l is given.
     */
    fun open(l: Long, n: Int = 2) = open(Intent().putExtra("scheduleId", 5001L)
        .putExtra("LessonDetailDTO", LessonDetailDTO(null, l, null, null, null)), n)

    fun list(id: Int, x: android.app.Activity = a) = x.findViewById<RecyclerView>(id)
    fun t(id: Int) = a.findViewById<TextView>(id).text.toString()
    fun row(i: Int, r: RecyclerView = list(R.id.recycleTaskList)): View {
        // 1 shl 30 is MeasureSpec.EXACTLY; laying out 3000 px square binds the holders for the
        // rows.
        val e = View.MeasureSpec.makeMeasureSpec(3000, 1 shl 30)
        r.measure(e, e); r.layout(0, 0, 3000, 3000)
        return r.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Moves the main clock 600 ms past the quick-click check, so clicks made in quick test
     * succession are not dropped as repeats.
     */
    fun click(v: View) {
        QuickClickCheckHelper.getInstance().interceptQuickClickEvent()
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600))
        v.performClick()
    }

    /**
     * Each call takes one started intent off the shadow's queue, so consecutive calls see
     * consecutive launches.
     */
    fun started(): Intent {
        var i: Intent? = null
        waitFor { shadowOf(a).nextStartedActivity.also { i = it } != null }
        return i!!
    }

    /**
     * Registers the homework app package with the given versionCode; 941 is refused and 942
     * accepted in the tests below.
     */
    fun install(v: Int) = shadowOf(a.packageManager)
        .installPackage(PackageInfo().apply { packageName = "com.xh.acldstu"; versionCode = v })

    @Test
    fun lessonRowOpensDeskTopWithItsDetail() {
        val c = buildActivity(CourseDetailActivity::class.java, Intent().putExtra("scheduleId", 5001L)).setup().get()
        waitFor { list(R.id.lectureRecyclerView, c).adapter!!.itemCount == 3 }
        click(row(0, list(R.id.lectureRecyclerView, c)))
        // Feeds the intent from the course detail row straight to the desk page, so the desk reads
        // exactly the extras that row built.
        open(shadowOf(c).nextStartedActivity)
        assertEquals("第1课 等式的性质", t(R.id.tvTitle))
        // Uses the app's own formatter, so the test follows whatever date format it produces.
        assertEquals(SimpleDateUtil.getDateTime(1796652000000), t(R.id.tvEndTime))
        assertEquals("85% 10分钟 15分钟 完成得不错，注意书写规范。",
            listOf(R.id.tvCorrectRate, R.id.tvListenCostTime, R.id.tvHomeworkTime, R.id.tvTeaTipContent).joinToString(" ") { t(it) })
        val pdf = row(0)
        assertEquals(R.mipmap.ic_pdf, shadowOf(pdf.findViewById<ImageView>(R.id.ivTaskImg).drawable).createdFromResId)
        assertEquals(View.VISIBLE, pdf.findViewById<View>(R.id.tvTaskViewStatus).visibility)
        val bar = row(1).findViewById<SeekBar>(R.id.sbPlayProgress)
        // The video row's bar shows the 2000 total and 800 already viewed.
        assertEquals(listOf(View.VISIBLE, 2000, 800), listOf(bar.visibility, bar.max, bar.progress))
        // Clears the rows locally, so the count can only reach 2 again through the refresh
        // listener.
        rows.data.clear()
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeTaskList)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { rows.itemCount == 2 }
    }

    @Test
    fun startStudyReportsThenOpensFirstPdf() {
        open(6002)
        assertEquals(SimpleDateUtil.getDateTime(1797256800000) + " 完成", t(R.id.tvFinishTime))
        click(a.findViewById(R.id.ivStartStudy))
        val i = started()
        // After the start click, the second lesson of the schedule is marked started on the
        // server.
        assertTrue(server.schedule(5001).getAsJsonArray("lessons")[1].asJsonObject["started"].asBoolean)
        assertEquals(StuPdfPreviewActivity::class.java.name, i.component!!.className)
        // The preview gets lesson and schedule ids, the file URL on the test server, false for the
        // course-library flag, and material 7003.
        assertEquals(listOf(6002L, 5001L, server.baseUrl() + "/files/sample.pdf", false, 7003L),
            listOf(i.getSerializableExtra("lessonId"), i.getSerializableExtra("scheduleId"), i.getStringExtra("testUrl"),
                i.getBooleanExtra("isStuCourseLibPreviewPdf", true),
                (i.getSerializableExtra("MaterialInfoDTO") as MaterialInfoDTO).lessonMaterialId))
    }

    @Test
    fun videoAndHomeworkTasksOpen() {
        open(6003)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvVideoTotalTime).visibility)
        assertEquals("视频时长 0分钟", t(R.id.tvVideoTotalTime)) // the 2 s clip, sent in seconds
        click(row(0))
        val v = started()
        assertEquals(StuVideoPreviewActivity::class.java.name, v.component!!.className)
        assertEquals(server.baseUrl() + "/files/sample.mp4", v.getStringExtra("testUrl"))
        open(6002)
        // Version 942 lets the homework row open, while 941 is refused in
        // homeworkAppMissingOrTooOld.
        install(942)
        click(row(1))
        val w = started()
        assertEquals(Intent.ACTION_VIEW, w.action)
        assertEquals(server.baseUrl() + "/work/WORK-0001", w.dataString)
        // The homework opens as a VIEW intent on the work URL, and the task is then marked
        // finished on the server.
        waitFor { server.task(7004)["isFinish"].asBoolean }
    }

    @Test
    fun homeworkAppMissingOrTooOld() {
        open(6002)
        // With no package installed the row only shows the install toast.
        click(row(1))
        assertEquals("请先安装云作业", toast())
        install(941)
        click(row(1))
        assertEquals("请先升级云作业", toast())
    }

    @Test
    fun nextTaskMessagesAndRefresh() {
        open(6001)
        // After task 7001 the next task is a video. After 7002 there is none. Id 1 matches no task
        // and yields task 7001.
        ContextMessage.sendMsg("stu_study_next_task", 7001L)
        assertEquals(StuVideoPreviewActivity::class.java.name, started().component!!.className)
        ContextMessage.sendMsg("stu_study_next_task", 7002L)
        assertEquals("暂无下一个任务", toast())
        ContextMessage.sendMsg("stu_study_next_task", 1L)
        assertEquals(7001L, (started().getSerializableExtra("MaterialInfoDTO") as MaterialInfoDTO).lessonMaterialId)
        rows.data.clear()
        // The count returns to 2 only if this message makes the page reload.
        ContextMessage.sendMsg("refresh_data", "")
        waitFor { rows.itemCount == 2 }
    }

    @Test
    fun missingIdsFailedLoadAndEmptyResourceId() {
        // Without scheduleId and lesson extras the page shows a toast and finishes.
        a = buildActivity(StudentDeskTopActivity::class.java).setup().get()
        assertEquals("传递参数scheduleId、lessonId 为空", toast())
        assertTrue(a.isFinishing)
        // Lesson 6004 gets a 404 from the server, so no rows load and start study reports no
        // tasks.
        open(6004, 0)
        waitFor { toast() == "失败code：404,msg:课次不存在" }
        click(a.findViewById(R.id.ivStartStudy))
        assertEquals("当前课堂没有任务!", toast())
        open(6002)
        // An empty resourceId on a loaded row blocks opening it with a toast.
        rows.data[0].resourceId = ""
        click(row(0))
        assertEquals("资源id为空", toast())
    }

    @Test
    fun reportPageNamesWorkAndAnswersItsScript() {
        open(6002)
        click(row(1).findViewById(R.id.tvStuReport))
        // The report page is built by hand from the intent the report link started.
        val r = buildActivity(YZYStudyReportActivity::class.java, started()).setup().get()
        val w = r.findViewById<WebView>(R.id.web_view)
        val url = shadowOf(w).lastLoadedUrl
        // The query carries the work id, student 10001 and two false flags.
        assertEquals(server.baseUrl() + "/web/yzy/study-report?workId=WORK-0001&studentId=10001&isTeacher=false&isCreateByStudent=false", url)
        // Fetches the page from the test server to check it names the exercise and the student.
        val page = URL(url).readText()
        assertTrue(page.contains("一元一次方程课后练习") && page.contains("张小明"))
        assertEquals(listOf("Bearer stub-token-10001", server.baseUrl(), "1.0", 1),
            listOf(r.token, r.baseUrl, r.versionName, r.versionCode))
        val j = JSONObject(r.authLogin)
        // Lowercase hex MD5, left-padded to 32 digits because BigInteger drops leading zeros.
        fun md5(s: String) = "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toByteArray())))
        assertEquals("10001", j["userId"])
        // sign is md5 of md5(userId + random + timeStamp) followed by the salt, with random and
        // timeStamp read back from the same JSON.
        assertEquals(md5(md5("10001" + j["random"] + j["timeStamp"]) + "SIGN_SALT_PLACEHOLDER"), j["sign"])
        shadowOf(r.application).grantPermissions(CAMERA)
        var got: Array<Uri>? = null
        // Camera permission is granted first. The callback stores whatever URIs the chooser
        // returns.
        shadowOf(w).webChromeClient.onShowFileChooser(w, { got = it }, null)
        val cam = shadowOf(r).nextStartedActivityForResult.intent
        val out = cam.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.xh.lkrdstu.provider", out.authority)
        // The camera was asked to write to a content URI of the app's provider. A RESULT_OK with
        // no data hands that same URI back to the page.
        shadowOf(r).receiveResult(cam, RESULT_OK, null)
        assertEquals(out, got!![0])
    }
}
