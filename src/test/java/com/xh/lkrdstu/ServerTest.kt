package com.xh.lkrdstu

import android.os.Looper
import com.xh.lkrdstu.base.UserInfoBean
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.CourseServer
import java.time.Duration

/** Starts the stand-in course server on a free port for each test and signs the settings' user in. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    lateinit var server: CourseServer

    @Before
    fun startServer() {
        server = CourseServer.start(0)
        System.setProperty("stub.server.url", server.baseUrl())
        UserInfoBean.initUserInfo(RuntimeEnvironment.getApplication())
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("stub.server.url")
    }

    /** Runs the main looper (HTTP answers arrive on it from real threads) until [done] holds. */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }
}
