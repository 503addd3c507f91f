/*
 * Packs a course-library subject into an Android Parcel and rebuilds it from one; its isHeader
 * flag also lets it serve as a section entry in a list. writeToParcel and CREATOR.createFromParcel
 * must handle classifyList, subjectCode, subjectName, isHeader and courseCount in the same order.
 * Each nullable field other than the name is preceded by an int flag, 0 for null and 1 for
 * present, so the reader knows whether a value follows.
 */
package com.xh.lkrdstu.bean

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.SectionEntity

//课程科目
data class CourseLibrarySubject(
    val classifyList: List<CourseLibraryClassify>? = null,
    val subjectCode: Int?,
    val subjectName: String?,
    override var isHeader: Boolean,//设置是否是标题
    var courseCount: Long? = null
) : SectionEntity, Parcelable {

    // 实现 Parcelable 的写入和读取方法
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (classifyList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size is written after the presence flag so the reader can rebuild the list; an
            // empty list writes 1 then 0 and reads back as an empty list, not null.
            parcel.writeInt(classifyList.size)
            classifyList.forEach { it.writeToParcel(parcel, flags) }
        }
        if (subjectCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(subjectCode)
        }
        parcel.writeString(subjectName)
        // isHeader can't be null, so it is a single int with no presence flag.
        parcel.writeInt(if (isHeader) 1 else 0)
        if (courseCount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(courseCount!!)
        }
    }

    companion object CREATOR : Parcelable.Creator<CourseLibrarySubject> {
        override fun createFromParcel(parcel: Parcel): CourseLibrarySubject {
            val classifyList = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<CourseLibraryClassify>(size).apply {
                    // Each item is read with its own type's CREATOR, in the order writeToParcel
                    // wrote it, and consumes its own fields from the shared parcel.
                    repeat(size) { add(CourseLibraryClassify.CREATOR.createFromParcel(parcel)) }
                }
            }
            val subjectCode = if (parcel.readInt() == 0) null else parcel.readInt()
            val subjectName = parcel.readString()
            val isHeader = parcel.readInt() != 0
            val courseCount = if (parcel.readInt() == 0) null else parcel.readLong()
            return CourseLibrarySubject(
                classifyList,
                subjectCode,
                subjectName,
                isHeader,
                courseCount
            )
        }

        override fun newArray(size: Int): Array<CourseLibrarySubject?> = arrayOfNulls(size)
    }
}
