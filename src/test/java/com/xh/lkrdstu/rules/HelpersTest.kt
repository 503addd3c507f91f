/*
 * Covers small static rules: UserInfoBean sign-in from stub system properties, schedule-type
 * labels and time text, subject and task icons, and the subject-list compare behind updates.
 * SimpleCommonUtils is checked for time text, url and path checks, case swapping, touch filtering,
 * file comparison and JPEG orientation. Most assertions map a list of inputs to a list of expected
 * outputs, so one failure shows the whole case table.
 */
package com.xh.lkrdstu.rules

import android.view.MotionEvent
import com.xh.lkrdstu.R
import com.xh.lkrdstu.base.UserInfoBean
import com.xh.lkrdstu.bean.SubjectInfoDTO
import com.xh.lkrdstu.manager.ScheduleTypeHelper as S
import com.xh.lkrdstu.manager.SubjectIconHelper
import com.xh.lkrdstu.utils.DataCompareUtils.needUpdateSubjects
import com.xh.lkrdstu.utils.SimpleCommonUtils as U
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @Test
    fun userInfoKeepsEarlierUserOnFailure() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(UserInfoBean.initUserInfo(app))
        try {
            // initUserInfo reads the user from stub.user.* system properties. An empty school id
            // or user id makes it return false and keep the user loaded before, here 10001 in
            // school 2001 with its token.
            System.setProperty("stub.user.schoolId", "")
            assertFalse(UserInfoBean.initUserInfo(app))
            System.setProperty("stub.user.id", "")
            assertFalse(UserInfoBean.initUserInfo(app))
            assertEquals("10001" to "2001", UserInfoBean.mUserId to UserInfoBean.mSchoolId)
            assertEquals("stub-token-10001", UserInfoBean.mToken)
            System.setProperty("stub.user.id", "10002")
            System.setProperty("stub.user.schoolId", "2002")
            // Once both properties hold values again, the new user replaces the old one.
            assertTrue(UserInfoBean.initUserInfo(app))
            assertEquals("10002" to "2002", UserInfoBean.mUserId to UserInfoBean.mSchoolId)
        } finally {
            // The properties are cleared and the default user is reloaded, so later tests in the
            // same JVM see the usual stub user.
            System.clearProperty("stub.user.id")
            System.clearProperty("stub.user.schoolId")
            UserInfoBean.initUserInfo(app)
        }
    }

    @Test
    fun scheduleSubjectAndCompareRules() {
        // Schedule type matching is case-sensitive. Only upper-case TEACHER and STUDENT get text
        // and are visible; lower case, empty and null give empty text and are hidden.
        assertEquals(listOf("精排", "自排", "", ""), listOf("TEACHER", "STUDENT", "teacher", null).map { S.getTextByScheduleType(it) })
        assertEquals(listOf(true, true, false, false), listOf("TEACHER", "STUDENT", "", null).map { S.getVisibilityByScheduleType(it) })
        val t1 = Calendar.getInstance().apply { set(2025, 0, 2, 8, 5) }.timeInMillis
        val t2 = Calendar.getInstance().apply { set(2025, 11, 31, 23, 59) }.timeInMillis
        // Both times give a range, a start alone gets a suffix, and an end alone gets a prefix. A
        // zero or null time counts as missing, and with both missing the text is empty and hidden.
        assertEquals("2025-01-02 08:05~2025-12-31 23:59" to true, S.getTimeTextAndVisibility(t1, t2))
        assertEquals("2025-01-02 08:05开始" to true, S.getTimeTextAndVisibility(t1, null))
        assertEquals("截止2025-12-31 23:59" to true, S.getTimeTextAndVisibility(0L, t2))
        assertEquals("" to false, S.getTimeTextAndVisibility(null, 0L))
        // Subjects 5 and 16 share one icon, while 6 and null fall back to the other icon. Task
        // types 0 to 2 map to the pdf, video and word icons, and 3 gives -1.
        assertEquals(listOf(R.drawable.icon_yuwen, R.drawable.icon_lishi, R.drawable.icon_lishi, R.drawable.icon_zhengzhi, R.drawable.icon_other, R.drawable.icon_other),
            listOf(1, 5, 16, 14, 6, null).map { SubjectIconHelper.getSubjectIconBySubjectType(it) })
        assertEquals(listOf(R.drawable.ic_pdf, R.drawable.ic_video, R.drawable.ic_word, -1), (0..3).map { SubjectIconHelper.getTaskIconByTaskType(it) })
        val a = SubjectInfoDTO("1", "语文")
        val b = SubjectInfoDTO("2", "数学")
        // needUpdateSubjects is false for a null old list against an empty new one, or when both
        // lists hold equal entries in the same order. It is true for a null or shorter old list,
        // an emptied list, a changed order or a renamed subject.
        assertFalse(needUpdateSubjects(null, emptyList()))
        assertFalse(needUpdateSubjects(listOf(a, b), listOf(SubjectInfoDTO("1", "语文"), b)))
        for ((o, n) in listOf(null to listOf(a), listOf(a) to emptyList(), listOf(a) to listOf(a, b),
                listOf(a, b) to listOf(b, a), listOf(a) to listOf(SubjectInfoDTO("1", "文"))))
            assertTrue(needUpdateSubjects(o, n))
    }

    @Test
    fun simpleCommonUtils() {
        // Input is in seconds, printed as minutes and seconds with at least two digits each;
        // minutes are not capped, so 6000 gives 100 and 00.
        assertEquals(listOf("00\"00\"", "02\"05\"", "100\"00\""), listOf(0, 125, 6000).map { U.getStringTime(it) })
        assertEquals(listOf(true, true, false, false), listOf("http://a/b", "https://a", "/sdcard/a.pdf", null).map { U.isOnlineUrl(it) })
        assertEquals(listOf(false, true, false), listOf("https://a", "/sdcard/a.pdf", "").map { U.isLocalPath(it) })
        // exChange swaps letter case and leaves digits and other characters alone; null gives an
        // empty string.
        assertEquals("Ab1中", U.exChange("aB1中"))
        assertEquals("", U.exChange(null))
        fun ev(action: Int) = MotionEvent.obtain(0, 0, action, 0f, 0f, 0)
        // filterEvent returns false for down, move, up and the unknown action 211, and true only
        // for hover move.
        assertEquals(listOf(false, false, false, false, true),
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, 211, MotionEvent.ACTION_HOVER_MOVE).map { U.filterEvent(ev(it)) })
        val dir = RuntimeEnvironment.getApplication().cacheDir
        fun file(name: String, bytes: ByteArray) = File(dir, name).apply { writeBytes(bytes) }.path
        val x = file("x", "abc".toByteArray())
        val y = file("y", "abc".toByteArray())
        val z = file("z", "abd".toByteArray())
        val none = File(dir, "none").path
        // Equal content compares true, different content or one missing file false, and two
        // missing files true.
        assertEquals(listOf(true, false, false, true),
            listOf(x to y, x to z, x to none, none to File(dir, "none2").path).map { U.compareFileContent(it.first, it.second) })
        // A JPEG holding only an EXIF block with the orientation tag.
        fun jpeg(o: Int) = file("o$o.jpg", (listOf(0xFF, 0xD8, 0xFF, 0xE1, 0, 34) + "Exif".map { it.code } + listOf(0, 0) +
            listOf(0x4D, 0x4D, 0, 0x2A, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, o, 0, 0, 0, 0, 0, 0, 0xFF, 0xD9))
            .map { it.toByte() }.toByteArray())
        // An orientation outside the four rotations, such as 2, falls back to 0, and so does a
        // missing file.
        assertEquals(listOf(0, 90, 180, 270, 0), listOf(1, 6, 3, 8, 2).map { U.readPictureDegree(jpeg(it)) })
        assertEquals(0, U.readPictureDegree(none))
    }
}
