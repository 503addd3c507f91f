/*
 * Robolectric smoke tests run against a started course server: MainActivity without extras must
 * add both pages with the library hidden, and StartActivity must request the camera permission
 * during setup.
 */
package com.xh.lkrdstu

import android.Manifest
import androidx.fragment.app.Fragment
import com.xh.lkrdstu.start.ui.impl.StartActivity
import com.xh.lkrdstu.ui.MainActivity
import com.xh.lkrdstu.ui.fragment.CourseLibraryFragment
import com.xh.lkrdstu.ui.fragment.MyCourseScheduleFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AppOpensTest : ServerTest() {

    @Test
    fun mainActivityOpensWithScheduleAndLibraryPages() {
        // No tag extra is given, so the schedule page must be the visible one.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragments: List<Fragment> = activity.supportFragmentManager.fragments
        assertTrue(fragments.any { it is MyCourseScheduleFragment && it.isVisible })
        assertTrue(fragments.any { it is CourseLibraryFragment && it.isHidden })
    }

    @Test
    fun startActivityAsksForItsPermissions() {
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.CAMERA))
    }
}
