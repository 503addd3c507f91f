/*
 * Runs the app as a manual launcher that prints what it sees rather than asserting. launch picks
 * or starts a server, then follows either the StartActivity path or MainActivity. launchStart
 * grants camera and storage permissions and builds StartActivity. It then prints the signed-in
 * user and the micro service address, waits up to three seconds for a dialog, and closes that
 * dialog if it has the close button. Screen text comes from texts, which walks only visible views
 * and keeps non-blank TextView text in layout order.
 */
package com.xh.lkrdstu.run

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.xh.common.base.AppManager
import com.xh.lkrdstu.R
import com.xh.lkrdstu.base.UserInfoBean
import com.xh.lkrdstu.start.ui.impl.StartActivity
import com.xh.lkrdstu.ui.MainActivity
import com.xh.xhcore.common.http.XHMicroServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.CourseServer
import java.time.Duration

/**
 * Starts the app under Robolectric, its host, and prints what each screen shows (README: "Start the
 * app"). Uses the server at stub.server.url when that is set, else starts the stand-in server.
 * -Dlaunch=main opens MainActivity directly instead of StartActivity.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun launch() {
        // A server is started with port 0 only when no url is given, and its url is published for
        // the app; only a server started here is stopped.
        val server = if (System.getProperty("stub.server.url") == null) CourseServer.start(0) else null
        server?.let { System.setProperty("stub.server.url", it.baseUrl()) }
        try {
            if (System.getProperty("launch") == "main") launchMain() else launchStart()
        } finally {
            server?.stop()
        }
    }

    private fun launchStart() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        println("== permissions granted: camera, storage")
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        show("StartActivity", activity)
        println("== signed-in user: ${UserInfoBean.userName} (id ${UserInfoBean.mUserId}), " +
                "school ${UserInfoBean.mSchoolName} (id ${UserInfoBean.mSchoolId})")
        println("== micro service: ${XHMicroServer.getInstance().getActualIp("")}")
        // Polls until a showing dialog yields text, or until three seconds pass.
        idle(3000) { dialogText(activity) != null }
        println("== dialog: ${dialogText(activity) ?: "(none)"}")
        // Only a dialog fragment holding that close button is closed. After a half-second idle,
        // the launcher prints whether StartActivity is finishing and whether any activity remains.
        val close = findDialog(activity)?.dialog?.findViewById<View>(R.id.btn_trial_view_end_close)
        if (close != null) {
            close.performClick()
            idle(500) { false }
            println("== closed: StartActivity finishing=${activity.isFinishing}, " +
                    "activities left=${AppManager.getAppManager().currentActivity() != null}")
        }
    }

    private fun launchMain() {
        // StartActivity signs the user in before it opens MainActivity; a try behind the check does the same.
        UserInfoBean.initUserInfo(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With a condition that is never true, idle runs the full three seconds so that async
        // loads settle before the text is read.
        idle(3000) { false }
        show("MainActivity", activity)
    }

    private fun show(name: String, activity: Activity) {
        println("== $name shows: " + texts(activity.window.decorView).joinToString(" | "))
    }

    /**
     * Only a DialogFragment whose dialog is showing counts, and the first one in the manager's
     * order wins.
     */
    private fun findDialog(activity: Activity): DialogFragment? =
        (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
            .firstOrNull { it.dialog?.isShowing == true }

    /**
     * A showing dialog fragment's text is returned even when it is empty. Otherwise the latest
     * plain dialog is used, and the result is null when that dialog is not showing or has no text.
     */
    private fun dialogText(activity: Activity): String? {
        findDialog(activity)?.dialog?.window?.decorView?.let { return texts(it).joinToString(" | ") }
        val alert = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return null
        return texts(alert.window!!.decorView).joinToString(" | ").ifEmpty { null }
    }

    /**
     * A hidden view drops its whole subtree. TextView subclasses such as buttons are matched
     * before ViewGroup.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Runs the main looper in 10 ms steps with a 5 ms real sleep between them, until done holds or
     * the wall-clock limit passes. done is checked first, so an already-true condition returns at
     * once.
     */
    private fun idle(ms: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }
}
