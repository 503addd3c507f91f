/*
 * Launches StartActivity against the test server and checks three outcomes of its startup. It can
 * reach the trial-ended dialog, stop with a login toast when no user is configured, or show a
 * retry dialog while the server is down. Camera and storage permissions are granted before each
 * test, so startup does not stop for them. The server is stopped and restarted on the same port in
 * the last test.
 */
package com.xh.lkrdstu.start

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.xh.lkrdstu.ServerTest
import com.xh.lkrdstu.start.ui.impl.StartActivity
import com.xh.lkrdstu.studesktop.weiget.AiCourseTrialViewEndTipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.CourseServer
import java.time.Duration

class StartActivityTest : ServerTest() {

    @Before
    fun grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Returns null until the dialog fragment has been added under that tag.
     */
    private fun trialDialog(activity: StartActivity): DialogFragment? =
        activity.supportFragmentManager.findFragmentByTag("AiCourseTrialViewEndTipDialog") as DialogFragment?

    @Test
    fun startReachesTheTrialEndedDialogWhoseCloseEndsTheApp() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        waitFor("trial-ended dialog") { trialDialog(activity)?.dialog?.isShowing == true }
        trialDialog(activity)!!.dialog!!.findViewById<android.view.View>(com.xh.lkrdstu.R.id.btn_trial_view_end_close)
            .performClick()
        // Closing the trial-ended dialog finishes the start activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutASignedInUserStartStopsBeforeTheMicroService() {
        // The empty user id is what this test treats as having no signed-in user. The property is
        // cleared in finally so other tests get the default user.
        System.setProperty("stub.user.id", "")
        try {
            val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
            waitFor("login toast") { ShadowToast.getTextOfLatestToast() != null }
            // Time for a request that should not be made to come back.
            repeat(30) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
            assertEquals("未获取到登录信息，请先登录", ShadowToast.getTextOfLatestToast())
            // Neither the trial dialog nor any alert appears, showing startup stopped after the
            // toast.
            assertNull(trialDialog(activity))
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        } finally {
            System.clearProperty("stub.user.id")
        }
    }

    @Test
    fun withTheServerDownTheRetryDialogAsksAgain() {
        // The port is kept so the new server listens on the address the app already uses.
        val port = server.port()
        server.stop()
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        waitFor("retry dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val retry = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("重试", retry.getButton(DialogInterface.BUTTON_POSITIVE).text)
        // The server is back before retry is clicked, so the retried startup reaches the trial
        // dialog.
        server = CourseServer.start(port)
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("trial-ended dialog after retry") { trialDialog(activity) is AiCourseTrialViewEndTipDialog }
    }
}
