/*
 * Drives the PDF preview activity under Robolectric against the test server from ServerTest. The
 * preview is reached by clicking a task on the student desktop, through
 * RecommendJumpHelper.startPreview, or through an intent that names a testUrl directly. Each test
 * opens the activity with open and waits in shown until the progress bar is gone. It then reads
 * the two page labels, the seek bar, the thumbnail list and the ZoomPDFView. The tests check zoom
 * limits, the finish and preview reports the server receives, page sync in both directions, and
 * how bad input ends the screen with a toast.
 */
package com.xh.lkrdstu.pdf

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.lkrdstu.R
import com.xh.lkrdstu.ServerTest
import com.xh.lkrdstu.bean.LessonDetailDTO
import com.xh.lkrdstu.bean.RecommendationBean
import com.xh.lkrdstu.manager.RecommendJumpHelper
import com.xh.lkrdstu.studesktop.adapter.StudentDeskTopTaskAdapter
import com.xh.lkrdstu.studesktop.ui.StuPdfPreviewActivity
import com.xh.lkrdstu.studesktop.ui.StudentDeskTopActivity
import com.xh.lkrdstu.studesktop.weiget.ZoomPDFView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

class PdfPreviewTest : ServerTest() {

    /**
     * setup() takes the activity through create, start and resume, so each test gets a visible
     * screen.
     */
    private fun open(i: Intent) = Robolectric.buildActivity(StuPdfPreviewActivity::class.java, i).setup()

    private fun shown(a: StuPdfPreviewActivity): ZoomPDFView {
        // The view is looked up only after the progress bar turns GONE, which these tests treat as
        // the end of rendering.
        waitFor("render") { a.findViewById<View>(R.id.player_progress_bar).visibility == View.GONE }
        return a.findViewById(R.id.dpf_view_preview_office_word)
    }

    /**
     * Both labels are read in order, so each assertion compares a two-element list such as "1/3",
     * "1/3", and it fails if either label drifts.
     */
    private fun labels(a: StuPdfPreviewActivity) = listOf(R.id.tv_page_num_preview_office_word,
        R.id.tv_page_num_preview_office_word2).map { a.findViewById<TextView>(it).text.toString() }

    /**
     * Course-library mode sets the isStuCourseLibPreviewPdf flag and a testUrl extra; an empty url
     * is passed through as given.
     */
    private fun lib(url: String?) = Intent().putExtra("isStuCourseLibPreviewPdf", true).putExtra("testUrl", url)

    /**
     * Matches only the most recent toast, so an older toast with the same text counts only if
     * nothing newer replaced it.
     */
    private fun toast(t: String) = waitFor(t) { ShadowToast.getTextOfLatestToast() == t }

    @Test
    fun taskModeFromDesktop() {
        // The preview intent is made by the desktop itself, from schedule 5001 and lesson 6002,
        // not built by the test.
        val desk = Robolectric.buildActivity(StudentDeskTopActivity::class.java, Intent()
            .putExtra("scheduleId", 5001L)
            .putExtra("LessonDetailDTO", LessonDetailDTO(false, 6002L, "L2", 0L, false))).setup().get()
        val list = desk.findViewById<RecyclerView>(R.id.recycleTaskList)
        val tasks = { (list.adapter as StudentDeskTopTaskAdapter).data }
        waitFor { tasks().isNotEmpty() }
        // A layout pass is forced so that the holder at position 0 exists before the click.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var started: Intent? = null
        // Robolectric does not launch the next activity, so the intent is taken from the desktop's
        // shadow and replayed into a new preview.
        waitFor { shadowOf(desk).nextStartedActivity?.also { started = it } != null }
        val ctl = open(started!!)
        val a = ctl.get()
        val v = shown(a)
        assertEquals(listOf("1/3", "1/3"), labels(a))
        // Minimum zoom fits the page width: view width divided by the width of page index 1. A
        // 1000-pixel view and a 500-wide page give 2, so the view opens at 2 and allows up to 6.
        assertEquals(v.width / v.getPageSize(1).width, v.minZoom, 1e-4f)
        assertEquals(v.minZoom, v.zoom, 1e-4f)
        assertEquals(v.minZoom * 3, v.maxZoom, 1e-4f)
        // Opening the preview alone must mark task 7003 finished on the server, before any paging.
        waitFor("finished") { server.task(7003).get("isFinish").asBoolean }
        // jumpTo takes a zero-based index, so index 2 shows as "3/3" on both labels.
        v.jumpTo(2)
        assertEquals(listOf("3/3", "3/3"), labels(a))
        val next = a.findViewById<View>(R.id.tvNext)
        assertEquals(View.VISIBLE, next.visibility)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // past the quick-click guard
        next.performClick()
        // Next finishes the preview at once; the desktop then moves to the following task.
        assertTrue(a.isFinishing)
        toast("请先安装云作业") // the desktop went on to task 7004, a work
        // The first task is checked for its finished state only after the preview is destroyed.
        ctl.destroy()
        waitFor("refresh") { tasks()[0].isFinish }
    }

    @Test
    fun courseLibraryMode() {
        val app = RuntimeEnvironment.getApplication()
        // startPreview gets the application as its context, so the started intent is read from the
        // application's shadow.
        RecommendJumpHelper.startPreview(app, RecommendationBean("PDF-0001", 8, "CN1001", "L1001-1",
            "M1001-1-1", "n", 0L, 0L))
        var started: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        val a = open(started!!).get()
        shown(a)
        assertEquals(listOf("1/3", "1/3"), labels(a))
        // Exactly one preview is reported, and in this mode the next button stays hidden.
        waitFor("preview report") { server.previewCount() == 1 }
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvNext).visibility)
    }

    @Test
    fun thumbnailsSeekBarAndPages() {
        val a = open(lib(server.baseUrl() + "/files/sample.pdf")).get()
        val v = shown(a)
        val label = a.findViewById<View>(R.id.tv_page_num_preview_office_word2)
        val thumb = a.findViewById<View>(R.id.iv_pdf_thumb)
        val rv = a.findViewById<RecyclerView>(R.id.recycleView)
        // Each click on the second label toggles the thumbnail strip: open, closed, open.
        // Reopening keeps the same adapter, which is checked with assertSame.
        label.performClick()
        val ad = rv.adapter
        assertTrue(thumb.isSelected)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llBottom).visibility)
        label.performClick()
        assertFalse(thumb.isSelected)
        label.performClick()
        assertTrue(thumb.isSelected)
        assertSame(ad, rv.adapter)
        assertEquals(3, ad!!.itemCount)

        val bar = a.findViewById<SeekBar>(R.id.pdfSeekBar)
        // The seek bar is one-based: max is the page count 3, and progress 1 is the first page.
        assertEquals(3, bar.max)
        assertEquals(1, bar.progress)
        val seek = shadowOf(bar).onSeekBarChangeListener
        // While dragging, only the labels follow to "2/3". The view moves when tracking stops, to
        // zero-based page 1.
        seek.onProgressChanged(bar, 2, true)
        assertEquals(listOf("2/3", "2/3"), labels(a))
        seek.onStopTrackingTouch(bar)
        assertEquals(1, v.currentPage)
        // Paging the view back to index 0 pulls the bar back to 1, so the sync runs in both
        // directions.
        v.jumpTo(0)
        assertEquals(1, bar.progress)

        fun holder(i: Int): RecyclerView.ViewHolder {
            // The list is laid out again on each call, 3000 wide and 400 high, so that holders 0
            // and 1 exist.
            rv.measure(0, 0); rv.layout(0, 0, 3000, 400)
            return rv.findViewHolderForAdapterPosition(i)!!
        }
        // Tapping thumbnail 1 moves the view, the bar and both labels together, and only that
        // holder gets the highlight color; the other holder's color is 0.
        holder(1).itemView.performClick()
        assertEquals(1, v.currentPage)
        assertEquals(2, bar.progress)
        assertEquals(listOf("2/3", "2/3"), labels(a))
        assertEquals(0xff458ffd.toInt(), (holder(1).itemView.background as ColorDrawable).color)
        assertEquals(0, (holder(0).itemView.background as ColorDrawable).color)

        val img = { i: Int -> (holder(i).itemView.findViewById<ImageView>(R.id.ivImage).drawable as? BitmapDrawable)?.bitmap }
        waitFor("thumbnails") { img(0) != null && img(1) != null }
        // Thumbnails are 122 dp high, rounded to pixels, which is 122 at density 1. Width keeps
        // each page's aspect with integer division: 122*595/842 = 86 for page 0, and 122*842/595 =
        // 172 for page 1.
        val h = (122 * a.resources.displayMetrics.density + 0.5f).toInt()
        assertEquals(h, img(0)!!.height)
        assertEquals(h * 595 / 842, img(0)!!.width)
        assertEquals(h * 842 / 595, img(1)!!.width)
    }

    /**
     * A bare ServerSocket holds the response back, so the label is clicked before any document
     * exists. Once the PDF arrives, the seek bar must still get max 3.
     */
    @Test
    fun pageLabelBeforeLoad() = ServerSocket(0).use { s ->
        val a = open(lib("http://127.0.0.1:${s.localPort}/a.pdf")).get()
        val label = a.findViewById<View>(R.id.tv_page_num_preview_office_word2)
        label.performClick() // the document has not come yet
        s.accept().use { c ->
            val r = c.getInputStream().bufferedReader()
            // Request lines are read up to the blank line that ends the headers. The reply is an
            // HTTP/1.0 status line followed by the file bytes, and closing the socket marks the
            // end of the body.
            while (!r.readLine().isNullOrEmpty()) Unit
            c.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".toByteArray() + File("stubs/server/files/sample.pdf").readBytes())
        }
        shown(a)
        label.performClick()
        assertEquals(3, a.findViewById<SeekBar>(R.id.pdfSeekBar).max)
    }

    @Test
    fun badInput() {
        val url = server.baseUrl() + "/files/sample.pdf"
        // Two bad inputs: library mode with an empty url, and a url with a lessonId but neither
        // the library flag nor a schedule. Both must finish during setup and show the same toast.
        for (i in listOf(lib(""), Intent().putExtra("testUrl", url).putExtra("lessonId", 6002L))) {
            // The toast shadow is reset each round, so the previous round's toast cannot satisfy
            // the wait.
            ShadowToast.reset()
            assertTrue(open(i).get().isFinishing)
            toast("传递参数错误")
        }
        ShadowToast.reset()
        // A file missing on the server gives a load-failure toast but leaves the activity open,
        // unlike bad parameters.
        val a = open(lib(server.baseUrl() + "/files/none.pdf")).get()
        toast("文件加载异常，请稍后再试！")
        assertFalse(a.isFinishing)
    }
}
