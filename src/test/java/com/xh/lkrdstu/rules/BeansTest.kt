/*
 * Checks the plain beans in three ways. Each Parcelable bean must survive a parcel round trip
 * whatever mix of values, nulls and empty lists it holds. MaterialInfoDTO equality must not depend
 * on type. StudentDeskTopTaskAdapter must turn a material's viewedPoint JSON into its play
 * progress bar. Round trips go through trip, which writes and reads each bean in one Parcel.
 */
package com.xh.lkrdstu.rules

import android.os.Parcel
import android.os.Parcelable
import android.widget.FrameLayout
import android.widget.SeekBar
import android.view.View
import com.xh.lkrdstu.R
import com.xh.lkrdstu.bean.*
import com.xh.lkrdstu.studesktop.adapter.StudentDeskTopTaskAdapter
import com.xh.lkrdstu.studesktop.bean.MaterialInfoDTO
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BeansTest {
    private fun <T : Parcelable> trip(bean: T): T {
        val p = Parcel.obtain()
        // writeParcelable stores the class name ahead of the fields, so readParcelable needs a
        // class loader that can find the bean class.
        p.writeParcelable(bean, 0)
        p.setDataPosition(0)
        val back = p.readParcelable<T>(bean.javaClass.classLoader)!!
        // No bytes may remain after reading, so a bean that writes a field it never reads back
        // fails here even if equals passes.
        assertEquals(0, p.dataAvail())
        p.recycle()
        return back
    }

    @Test
    fun parcelRoundTripKeepsNullsEmptiesAndValues() {
        // The copy sets type to null and weight to 2, so one lecture holds two different
        // materials.
        val m = MaterialBean("c", null, 1700L, null, 0L, "L1", "M1", null, null, "n", null, 0, null)
        val lectures = listOf(LectureBean(listOf(m, m.copy(type = null, weight = 2)), "a", "L1", 0),
            LectureBean(null, null, null, null), LectureBean(emptyList(), "b", null, 3))
        val full = CourseDetailBean("CN1", 2L, null, 5L, "i", 3L, lectures, null, 6L, "n",
            listOf(PropertyItem("p", null)), 0, listOf(3, 7), null, 2, "数学")
        // none has all sixteen fields null, and empty turns its three lists empty, so null lists
        // and empty lists are checked as separate cases.
        val none = CourseDetailBean(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
        val empty = none.copy(lectureList = emptyList(), propertyItemList = emptyList(), shareSchoolIds = emptyList())
        for (b in listOf(full, none, empty)) assertEquals(b, trip(b))
        val subject = CourseLibrarySubject(listOf(CourseLibraryClassify(1, "x", 4L), CourseLibraryClassify(null, null)), 2, "s", true, 9L)
        for (s in listOf(subject, CourseLibrarySubject(null, null, null, false), subject.copy(classifyList = emptyList())))
            assertEquals(s, trip(s))
        val l = LessonDetailDTO(false, 6001L, "l", 0L, true)
        for (x in listOf(l, l.copy(isViewTeacherFeedback = true, started = false), LessonDetailDTO(null, null, null, null, null)))
            assertEquals(x, trip(x))
    }

    @Test
    fun materialEqualityAndTaskProgress() {
        fun dto(id: Long?, type: String = "VIDEO", point: String? = null) =
            MaterialInfoDTO().apply { lessonMaterialId = id; this.type = type; viewedPoint = point; materialName = "$id" }
        // Equality and hash ignore type, so remove finds dto 2 even when asked with type WORK; a
        // null id never equals id 1.
        assertEquals(dto(1), dto(1, "PDF"))
        assertEquals(dto(1).hashCode(), dto(1, "PDF").hashCode())
        assertNotEquals(dto(1), dto(2))
        assertNotEquals(dto(1), dto(null))
        assertTrue(mutableListOf(dto(1), dto(2)).remove(dto(2, "WORK")))
        // The adapter is driven by hand: one item is set, and a holder is created and bound
        // against a bare FrameLayout, with no RecyclerView.
        val adapter = StudentDeskTopTaskAdapter(null)
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        fun bar(item: MaterialInfoDTO): SeekBar {
            adapter.setNewInstance(mutableListOf(item))
            val h = adapter.onCreateViewHolder(parent, 0)
            adapter.onBindViewHolder(h, 0)
            return h.getView(R.id.sbPlayProgress)
        }
        // A VIDEO item with currProgress 49 and duration 200 shows the bar at 49 of 200. The bar
        // hides with no viewedPoint or for a PDF, and a point without currProgress gives progress
        // 0.
        val b = bar(dto(1, point = "{\"currProgress\":49,\"duration\":200}"))
        assertEquals(View.VISIBLE, b.visibility)
        assertEquals(200, b.max)
        assertEquals(49, b.progress)
        assertEquals(View.GONE, bar(dto(1)).visibility)
        assertEquals(View.GONE, bar(dto(1, "PDF", "{\"currProgress\":1,\"duration\":2}")).visibility)
        assertEquals(0, bar(dto(1, point = "{\"duration\":5}")).progress)
    }
}
