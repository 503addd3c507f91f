/*
 * A school stage with its subjects, whose Parcelable support is written by hand. The nullable code
 * and the nullable list each follow a 0/1 presence int. Subjects are written inline through their
 * own writeToParcel and read back through CourseLibrarySubject.CREATOR, so this layout depends on
 * that class's layout too.
 */
package com.xh.lkrdstu.bean

import android.os.Parcel
import android.os.Parcelable

//课程学段
data class CourseLibraryStage(
    val stageCode: Int?,
    val stageName: String?,
    val subjectList: List<CourseLibrarySubject>? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Write order and the 0/1 presence flags must mirror createFromParcel exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (stageCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(stageCode)
        }
        parcel.writeString(stageName)
        if (subjectList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count comes first so the reader knows how many records to rebuild: two subjects
            // give 1, 2, then both subjects' fields. An empty list writes 1, 0 and reads back as
            // an empty list, not as null.
            parcel.writeInt(subjectList.size)
            subjectList.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    companion object CREATOR : Parcelable.Creator<CourseLibraryStage> {
        override fun createFromParcel(parcel: Parcel): CourseLibraryStage {
            val stageCode = if (parcel.readInt() == 0) null else parcel.readInt()
            val stageName = parcel.readString()
            val subjectList = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<CourseLibrarySubject>(size).apply {
                    repeat(size) { add(CourseLibrarySubject.CREATOR.createFromParcel(parcel)) }
                }
            }
            return CourseLibraryStage(stageCode, stageName, subjectList)
        }

        override fun newArray(size: Int): Array<CourseLibraryStage?> = arrayOfNulls(size)
    }
}
