/*
 * Plays videos in StuVideoPreviewActivity against the test server and checks what the page shows
 * and reports. This includes duration, aspect ratio, resuming from a saved point, seeks recorded
 * as watched segments, finishing, reported time, play and pause, speed, network loss,
 * course-library preview counts and bad input. Activities are built through video. prepared waits
 * for the progress row to show, which the tests treat as the player having loaded. Task fields the
 * page writes are read back through t from the server's stored task.
 */
package com.xh.lkrdstu.video

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlayer
import com.xh.lkrdstu.R
import com.xh.lkrdstu.ServerTest
import com.xh.lkrdstu.bean.LessonDetailDTO
import com.xh.lkrdstu.bean.RecommendationBean
import com.xh.lkrdstu.manager.RecommendJumpHelper
import com.xh.lkrdstu.studesktop.bean.MaterialInfoDTO
import com.xh.lkrdstu.studesktop.ui.StuVideoPreviewActivity
import com.xh.lkrdstu.studesktop.ui.StudentDeskTopActivity
import com.xh.lkrdstu.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class VideoPreviewTest : ServerTest() {
    /**
     * Compares against SystemClock.uptimeMillis, which Robolectric runs on its own clock, so the
     * wait ends once that clock has moved more than ms.
     */
    private fun sleep(ms: Long) = SystemClock.uptimeMillis().let { t -> waitFor { SystemClock.uptimeMillis() - t > ms } }
    private fun video(i: Intent?) = Robolectric.buildActivity(StuVideoPreviewActivity::class.java, i).setup()
    /**
     * A task intent holds a URL and a material with only lessonMaterialId set.
     */
    private fun task(id: Long, url: String = server.baseUrl() + "/files/sample.mp4") = video(Intent().putExtra("testUrl", url)
        .putExtra("MaterialInfoDTO", MaterialInfoDTO().apply { lessonMaterialId = id }))
    private fun prepared(a: Activity) = waitFor { a.findViewById<View>(R.id.progress_ll).visibility == View.VISIBLE }
    private fun started(a: Activity): Intent { var i: Intent? = null; waitFor { shadowOf(a).nextStartedActivity?.also { i = it } != null }; return i!! }
    /**
     * Reads a private field by reflection and casts it unchecked to T.
     */
    private fun <T> field(o: Any, n: String) = o.javaClass.getDeclaredField(n).also { it.isAccessible = true }.get(o) as T
    private fun icon(a: Activity) = shadowOf(a.findViewById<ImageView>(R.id.pause_start_iv).drawable).createdFromResId
    private fun t(id: Long, k: String) = server.task(id).get(k)

    @Test
    fun taskVideoResumesSeeksReportsAndFinishes() {
        val desk = Robolectric.buildActivity(StudentDeskTopActivity::class.java, Intent().putExtra("scheduleId", 5001L)
            .putExtra("LessonDetailDTO", LessonDetailDTO(null, 6001, "", null, null))).setup().get()
        val rv = desk.findViewById<RecyclerView>(R.id.recycleTaskList)
        waitFor { rv.adapter!!.itemCount > 0 }
        // measure(0, 0) passes UNSPECIFIED specs, and the layout still binds row 1, the task
        // opened here.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val c = video(started(desk)); val a = c.get()
        prepared(a)
        val seek = a.findViewById<SeekBar>(R.id.seek_bar)
        assertEquals(2000, seek.max)
        assertEquals("00:02", a.findViewById<TextView>(R.id.total_time_tv).text)
        // The player area is sized to the clip's 4:3 aspect, within 0.01.
        assertEquals(4 / 3f, a.findViewById<View>(R.id.player_rl).layoutParams.run { width / height.toFloat() }, .01f)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvNext).visibility)
        // viewedPoint 800 resumes there; a seek back drops the segment 800..300 and restarts at 300
        waitFor { seek.progress >= 800 }
        seek.progress = 300
        // Calls the tracking callbacks directly to run the path a user drag would.
        a.onStartTrackingTouch(seek); a.onStopTrackingTouch(seek)
        waitFor { t(7002, "viewedProgress") != null }
        // The report is a JSON array of JSON strings: after the seek, the segment from 300 to the
        // 2000 end is recorded as not paused.
        assertEquals("[\"{\\\"startTime\\\":300,\\\"endTime\\\":2000,\\\"isPause\\\":false,\\\"totalTime\\\":2000}\"]", t(7002, "viewedProgress").toString())
        waitFor { t(7002, "isFinish").asBoolean }
        // Once finished, the viewed point is rewritten as duration 2000 with progress 0.
        assertEquals("{\"duration\":2000,\"currProgress\":0}", t(7002, "viewedPoint").asString)
        c.pause()  // at the end: the time is reported and the point cleared
        waitFor { t(7002, "viewedPoint") == null }
        assertTrue(t(7002, "viewedTime").asLong > 5000)
        a.findViewById<View>(R.id.tvNext).performClick()  // 7002 is the lesson's last task
        // Next finishes the page even when no task follows, and the toast follows.
        assertTrue(a.isFinishing)
        waitFor { ShadowToast.getTextOfLatestToast() == "暂无下一个任务" }
    }

    @Test
    fun playPauseSpeedAndNetworkLoss() {
        val a = task(7005).get()
        prepared(a)
        val play = a.findViewById<View>(R.id.pause_start_iv)
        // Play, then pause after 600 ms; the first segment report starts at 0 and is marked
        // paused.
        play.performClick(); sleep(600); play.performClick()
        waitFor { t(7005, "viewedProgress") != null }
        assertTrue(t(7005, "viewedProgress").asJsonArray[0].asString.matches(Regex(".*:0,.*\"isPause\":true.*")))
        a.findViewById<View>(R.id.play_rate_three_tv).performClick()
        // Reads the ExoPlayer out of the controller to confirm the third rate button sets 1.5x.
        assertEquals(1.5f, field<ExoPlayer>(field(a, "mPlayerController"), "player").playbackParameters.speed)
        // Unselected rate labels are white (-1 as ARGB), and the chosen one is not.
        assertEquals(-1, a.findViewById<TextView>(R.id.play_rate_one_tv).currentTextColor)
        assertTrue(a.findViewById<TextView>(R.id.play_rate_three_tv).currentTextColor != -1)
        // Resumes play so the network loss below interrupts a playing video.
        sleep(600); play.performClick()
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Saved so the same network can be restored afterwards.
        val net = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)); sleep(50)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // With no network the dialog shows and the button shows the play icon.
        assertEquals(R.mipmap.player_play_icon, icon(a))
        shadowOf(cm).setActiveNetworkInfo(net)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)); sleep(50)
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // Restoring the network hides the dialog and the button shows the pause icon again.
        assertEquals(R.mipmap.player_pause_icon, icon(a))
    }

    @Test
    fun courseLibraryVideoReportsPreviews() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A course-library recommendation opens the preview without a task, so Next is hidden.
        RecommendJumpHelper.startPreview(main, RecommendationBean("VIDEO-0001", 1, "CN1001", "L1001-1", "M1001-1-2", "", null, null))
        val a = video(started(main)).get()
        prepared(a)
        waitFor { server.previewCount() == 2 }
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvNext).visibility)
        // The stored material record reads viewCount 41 and viewTime 5000 after the two preview
        // reports.
        assertTrue(Regex("M1001-1-2\"[^}]*\"viewCount\":41,\"viewTime\":5000").containsMatchIn(server.data().toString()))
    }

    @Test
    fun badInputClosesAndFailedLoadAsksToRetry() {
        // Missing extras, the library flag alone, or an empty URL each finish the page with a
        // toast.
        for ((i, msg) in listOf(Intent() to "传递参数错误", Intent().putExtra("isStuCourseLibPreviewMp4", true) to "传递参数错误",
                Intent().putExtra("testUrl", "").putExtra("MaterialInfoDTO", MaterialInfoDTO()) to "url地址为空")) {
            assertTrue(video(i).get().isFinishing)
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
        }
        // A URL the server does not serve makes loading fail, and an alert appears asking to
        // retry.
        task(7011, server.baseUrl() + "/files/none.mp4")
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("加载异常", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }
}
